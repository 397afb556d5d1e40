/*
 * Formats an epoch-millisecond timestamp as an abbreviated, locale-dependent date with the year
 * and no time of day, using the application context from AppEnvironment.
 */
package com.belrazo.mepsdk.helper;

import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.AppEnvironment;

import java.util.Calendar;

public class DateFormatter {

    public static String formatTime(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        return DateUtils.formatDateTime(AppEnvironment.getInstance().getContext(), cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
    }

}
