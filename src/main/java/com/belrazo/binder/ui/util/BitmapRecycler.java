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
}
