/*
 * A process-wide singleton wrapping the system ClipboardManager, used to read the current clip's
 * text or replace it with empty text.
 */
package com.belrazo.mepsdk.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and clears the system clipboard's text.
 */
public class ClipboardHelper {

    private static ClipboardHelper instance;

    private final ClipboardManager clipboard;

    private ClipboardHelper(Context context) {
        // The application context is used so the singleton does not keep the first caller's
        // Activity alive.
        clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Synchronized so that two threads cannot both create an instance. The context passed on later
     * calls is ignored.
     */
    public static synchronized ClipboardHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardHelper(context);
        }
        return instance;
    }

    /**
     * The text of the clipboard's first item, or null when it holds none.
     */
    public String getText() {
        ClipData clip = clipboard.getPrimaryClip();
        // Returns null for no clip, an empty clip, or a first item that has no text, such as a
        // URI-only item. Items after the first are never read.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    public void clear() {
        // This does not remove the clip; it replaces it with an empty plain-text clip.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
    }
}
