/*
 * Copies text to the system clipboard as plain text.
 */
package com.belrazo.binder.framework.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.belrazo.binder.ui.app.AppEnvironment;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardUtils {

    public static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) AppEnvironment.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries no label and replaces whatever was on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
