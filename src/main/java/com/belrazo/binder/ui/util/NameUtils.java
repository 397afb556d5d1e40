package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Attachment2;

/**
 * How a person's name is shown.
 */
public class NameUtils {

    /**
     * The member's name, else the first name, else the email.
     */
    public static String getDisplayName(BaseMember member) {
        if (member == null) {
            return "";
        }
        if (!TextUtils.isEmpty(member.getName())) {
            return member.getName();
        }
        if (!TextUtils.isEmpty(member.getFirstName())) {
            return member.getFirstName();
        }
        return member.getEmail();
    }

    /**
     * The invited group user's "first last", or the e-mail when both names are empty.
     */
    public static String getDisplayName(Attachment2 member) {
        String first = member.getFirstName() == null ? "" : member.getFirstName();
        String last = member.getLastName() == null ? "" : member.getLastName();
        String name = (first + " " + last).trim();
        return name.isEmpty() ? member.getEmail() : name;
    }
}
