package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BaseMember;

/**
 * The name a member is shown by.
 */
public class DisplayNameUtils {

    public static String getDisplayName(BaseMember member) {
        return NameUtils.getDisplayName(member);
    }
}
