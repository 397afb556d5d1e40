package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for saved images.
 */
public class ImageSaver {

    /** A copy of the bitmap scaled by the factor (0.5: half width and height). */
    public static Bitmap scaleBitmap(Bitmap bitmap, float factor) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Writes the bitmap to the file (creating its folder); the path, or null on failure. */
    public static String saveToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("ImageSaver", "saveToFile: {}", e.toString());
            return null;
        }
    }

    /** The avatar scaled to 100 px wide, written for upload; its path. */
    public static String toUploadData1x(Bitmap bitmap) {
        return toUploadData(bitmap, 100);
    }

    public static String toUploadData2x(Bitmap bitmap) {
        return toUploadData(bitmap, 200);
    }

    public static String toUploadData4x(Bitmap bitmap) {
        return toUploadData(bitmap, 400);
    }

    private static String toUploadData(Bitmap bitmap, int width) {
        if (bitmap == null || bitmap.getWidth() == 0) {
            return null;
        }
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        File file = new File(AppEnvironment.getAppContext().getCacheDir(), "upload_avatar_" + width + ".png");
        String path = saveToFile(scaled, file, Bitmap.CompressFormat.PNG);
        if (scaled != bitmap) {
            BitmapRecycler.recycle(scaled);
        }
        return path;
    }
}
