/*
 * Converts dip to pixels using the device's display density.
 */
package com.belrazo.binder.framework.util.ui;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts between screen units.
 */
public class DisplayUtils {

    public static float dipToPixels(Context context, float dip) {
        // At density 2.0, 10 dip gives 20.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
