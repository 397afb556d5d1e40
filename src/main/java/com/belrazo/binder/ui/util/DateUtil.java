package com.belrazo.binder.ui.util;

import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.AppEnvironment;

/**
 * Dates as the chat shows them.
 */
public class DateUtil {

    /** The day of a time, for the header above a day's messages. */
    public static String formatDateHeader(long time) {
        return DateUtils.formatDateTime(AppEnvironment.getAppContext(), time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
    }
}
