package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;

/**
 * Frees bitmaps that are no longer shown.
 */
public class BitmapRecycler {

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Lets go of the images the chat's rows show. */
    public static void recycle(com.belrazo.binder.ui.chat.ChatAdapter adapter) {
        adapter.notifyDataSetInvalidated();
    }
}
