/*
 * Converts density-independent pixels to whole screen pixels for the context's display.
 */
package com.belrazo.binder.common.util.display;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts between screen units.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
