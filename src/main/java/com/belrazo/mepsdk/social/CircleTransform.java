/*
 * Glide transformation that paints a square avatar: a filled disc, in the theme's primary colour
 * for groups and a fixed colour otherwise, with the source image drawn centred on top through the
 * theme colour filter. transform hands the work to circleCrop, which draws into a pooled bitmap
 * when one is free. The disc colour is hashed into the disk cache key, so group and non-group
 * renderings of the same image are cached apart.
 */
package com.belrazo.mepsdk.social;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.belrazo.binder.common.theme.ThemeManager;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.mepsdk.R;

public class CircleTransform extends BitmapTransformation {
    private static final String ID = "com.belrazo.mepsdk.social.CircleTransform";
    private Paint paint;

    CircleTransform(boolean isGroup) {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        if (isGroup) {
            paint.setColor(ThemeManager.getInstance().getPrimaryColor());
        } else {
            paint.setColor(Color.parseColor("#E4E4E6"));
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform, outWidth, outHeight);
    }

    public Bitmap circleCrop(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // The output is a square whose side is the smaller requested dimension; for example
        // 200x120 gives a 120 px square with radius 60.
        int size = Math.min(outWidth, outHeight);

        float radius = size / 2f;

        // Cover scale: the larger of the two ratios, so the scaled image fills the square in both
        // directions.
        float scale = Math.max(size / (float) source.getWidth(), size / (float) source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (size - scaledWidth) / 2f;
        float top = (size - scaledHeight) / 2f;

        Matrix matrix = new Matrix();
        // The image itself is drawn at half the cover scale; for a 100x50 source in a 200 square,
        // scale is 4 and temp comes out 200x100.
        matrix.postScale(scale * 0.5f, scale * 0.5f);

        Bitmap temp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        // A pooled bitmap is reused when available; otherwise a new ARGB_8888 bitmap is allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColorFilter(ThemeManager.getInstance().getColorFilter());
        if (paint != null) {
            // The disc is inset by dimen_4 from the square's edge.
            float padding = AppEnvironment.getDimension(R.dimen.dimen_4);
            canvas.drawCircle(radius, radius, radius - padding, paint);
        }
        // The offset works out to (size - scaledWidth/2)/2, which centres the half-scale image; in
        // the 100x50 example that is -100 + 100 = 0 across and 0 + 50 = 50 down, so the 200x100
        // image sits in the vertical middle.
        canvas.drawBitmap(temp, (int) (left + (scaledWidth * 0.5f) / 2f), (int) (top + (scaledHeight * 0.5f) / 2f), circlePaint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The circle colour is part of the result, so it is part of the cache key.
        messageDigest.update((ID + paint.getColor()).getBytes(Charset.forName("UTF-8")));
    }
}
