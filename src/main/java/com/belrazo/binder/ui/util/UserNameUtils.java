package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BaseMember;

/**
 * How a person's name is shown.
 */
public class UserNameUtils {

    /** The full name, else first and last name, else the email, else "". */
    public static String getDisplayName(BaseMember member) {
        if (member == null) {
            return "";
        }
        if (!TextUtils.isEmpty(member.getName())) {
            return member.getName();
        }
        // Relations carry first and last names only.
        String fullName = ((member.getFirstName() == null ? "" : member.getFirstName()) + " "
                + (member.getLastName() == null ? "" : member.getLastName())).trim();
        if (!fullName.isEmpty()) {
            return fullName;
        }
        return member.getEmail() != null ? member.getEmail() : "";
    }

    /** The first name, else the display name. */
    public static String getShortName(BaseMember member) {
        if (member != null && !TextUtils.isEmpty(member.getFirstName())) {
            return member.getFirstName();
        }
        return getDisplayName(member);
    }
}
