package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BaseMember;

/** How a member is shown in lists. */
public final class MemberUtils {
    private MemberUtils() {
    }

    public static String getDisplayName(BaseMember member) {
        return NameUtils.getDisplayName(member);
    }
}
