package com.belrazo.isdk.util;

public final class StringHelper {
    private StringHelper() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
