/*
 * Turns a duration in milliseconds into hour and minute labels from string resources.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.mepsdk.R;

/** Durations as the meet list shows them. */
public final class TimeFormatUtils {
    /**
     * There are only static helpers, so no instances are made.
     */
    private TimeFormatUtils() {
    }

    /** "1 h 30 min", "45 min"; whole minutes. */
    public static String formatDuration(Context context, long durationMs) {
        // Integer division drops the seconds, so 5,400,000 ms gives 90 minutes, that is 1 h 30
        // min, and 59,999 ms gives "0 min".
        long minutes = durationMs / 60000;
        long hours = minutes / 60;
        minutes %= 60;
        if (hours > 0 && minutes > 0) {
            return context.getString(R.string.x_h_y_min, hours, minutes);
        } else if (hours > 0) {
            return context.getString(R.string.x_h, hours);
        }
        return context.getString(R.string.x_min, minutes);
    }
}
