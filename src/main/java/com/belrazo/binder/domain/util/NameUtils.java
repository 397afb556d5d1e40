package com.belrazo.binder.domain.util;

import android.text.TextUtils;

/** How a person's name is built from its parts. */
public final class NameUtils {
    private NameUtils() {
    }

    /** First and last name, else the email, else the fallback. */
    public static String getDisplayName(String firstName, String lastName, String email, String fallback) {
        String name = ((firstName == null ? "" : firstName.trim()) + " " + (lastName == null ? "" : lastName.trim())).trim();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return TextUtils.isEmpty(email) ? fallback : email;
    }
}
