package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks of text typed or passed in by the user.
 */
public final class InputValidator {

    private InputValidator() {
    }

    /**
     * Whether both are equal, two nulls included.
     */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Whether the text is null or has no characters.
     */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isValidEmail(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isValidUrl(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).matches();
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isValidPhone(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.PHONE.matcher(text).matches();
    }
}
