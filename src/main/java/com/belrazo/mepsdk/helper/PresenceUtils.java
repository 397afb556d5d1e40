/*
 * Maps presence codes to display colors and string resource IDs, and formats a timestamp as a
 * short date.
 */
package com.belrazo.mepsdk.helper;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.common.framework.R;

public final class PresenceUtils {
    /**
     * 200 gives dark yellow, 100 gives green, and every other code gives grey. That includes 400,
     * which has its own string but no color of its own. The return value is a resolved color, not
     * a resource ID.
     */
    public static int getPresenceColor(int presence) {
        int colorId = 0;

        switch (presence) {
            case 200:
                colorId = R.color.mxDarkYellow;
                break;
            case 100:
                colorId = R.color.mxGreen;
                break;
            default:
                colorId = R.color.mxGrey40;
                break;
        }

        return AppEnvironment.getColor(colorId);
    }

    /**
     * Returns a string resource ID for the caller to resolve: 200 is busy, 100 available, 400 out
     * of office, and anything else offline.
     */
    public static int getPresenceString(int presence) {
        int str_id = 0;
        switch (presence) {
            case 200:
                str_id = R.string.Presence_Busy;
                break;
            case 100:
                str_id = R.string.Presence_Available;
                break;
            case 400:
                str_id = R.string.Presence_OOO;
                break;
            default:
                str_id = R.string.Presence_Offline;
                break;
        }

        return str_id;
    }

    /**
     * time is in epoch milliseconds; the flags give a date with an abbreviated month and the year,
     * and no time of day.
     */
    public static String formatDateTime(long time) {
        Context context = AppEnvironment.getAppContext();
        String ret = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        return ret;
    }
}
