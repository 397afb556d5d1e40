package com.belrazo.binder.service.util;

import com.belrazo.binder.model.entity.BinderMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over binder member lists.
 */
public class MemberUtils {

    /**
     * The members who count as people in the binder: deleted members are left out.
     */
    public static List<BinderMember> filter(List<BinderMember> members) {
        List<BinderMember> result = new ArrayList<>();
        if (members != null) {
            for (BinderMember member : members) {
                if (!member.getBooleanProperty("is_deleted")) {
                    result.add(member);
                }
            }
        }
        return result;
    }
}
