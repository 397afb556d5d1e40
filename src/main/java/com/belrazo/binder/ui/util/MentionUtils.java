package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the @-mentions of a text.
 */
public class MentionUtils {

    /** The members of the list whose "@name" the text holds. */
    public static List<BinderMember> parseMentions(String text, List<BinderMember> members) {
        List<BinderMember> mentioned = new ArrayList<>();
        if (text == null || members == null) {
            return mentioned;
        }
        for (BinderMember member : members) {
            String name = NameUtils.getDisplayName(member);
            if (name != null && !name.isEmpty() && text.contains("@" + name)) {
                mentioned.add(member);
            }
        }
        return mentioned;
    }
}
