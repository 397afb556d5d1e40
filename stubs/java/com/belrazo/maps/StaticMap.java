package com.belrazo.maps;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for a static map renderer (the map picture of a place that a map service draws): none
 * can be had here, so the picture is a plain placeholder of the size asked, one solid colour. No
 * map is drawn and nothing is fetched; the place only names what a real renderer would show.
 */
public class StaticMap {

    /** Writes a width x height PNG of the place (latitude, longitude) to the file. */
    public static File render(double latitude, double longitude, int width, int height, File file) throws IOException {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFA5D6A7);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            picture.recycle();
        }
        return file;
    }
}
