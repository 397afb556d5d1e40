package com.belrazo.binder.core.page.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A shared page drawn on a canvas; getBitmap renders what it shows.
 */
public class CanvasPageView extends View {

    public CanvasPageView(Context context) {
        super(context);
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
