package com.belrazo.binder.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The key of a day, yyyyMMdd in the device's time zone, that groups meets by date. */
public final class DateKeyUtils {
    private static final String PATTERN = "yyyyMMdd";

    private DateKeyUtils() {
    }

    public static String format(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(millis));
    }

    /** The start of the day of the key; null for a malformed key. */
    public static Date parse(String key) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(key);
        } catch (ParseException e) {
            return null;
        }
    }
}
