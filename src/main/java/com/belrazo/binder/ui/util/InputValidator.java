package com.belrazo.binder.ui.util;

import android.text.TextUtils;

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
}
