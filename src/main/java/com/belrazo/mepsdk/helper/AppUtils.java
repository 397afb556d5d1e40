/*
 * Collects small static helpers: a time-of-day greeting taken from string resources, closing
 * duplicate meet screens held by the activity tracker, and spotting intents launched from the
 * splash screen.
 */
package com.belrazo.mepsdk.helper;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.tracking.ActivityTracker;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.mepsdk.R;

import java.util.Calendar;
import java.util.List;
import java.util.Properties;

public class AppUtils {
    static {
        new Properties();
    }

    /**
     * The greeting follows the device's local 24-hour clock. Hours 0 to 11 give morning, 12 to 17
     * give afternoon, and 18 to 23 give evening, so 17:59 reads as hour 17 and still gives
     * afternoon.
     */
    public static String getGreeting() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 12) {
            return AppEnvironment.getString(R.string.Good_Morning);
        } else if (hour >= 12 && hour <= 17) {
            return AppEnvironment.getString(R.string.Good_Afternoon);
        } else {
            return AppEnvironment.getString(R.string.Good_Evening);
        }
    }

    /**
     * Finishes every tracked LiveMeetActivity except the one passed in, so only one meet screen
     * remains; a null or empty tracker list does nothing.
     */
    public static void finishOtherMeetActivities(Activity curActivity) {
        List<Activity> activities = ActivityTracker.getInstance().getActivities();
        if (activities != null && !activities.isEmpty()) {
            for (Activity ac : activities) {
                // The activities are compared by reference, so the caller's own screen survives
                // even though it is also a LiveMeetActivity.
                if (ac != curActivity && ac instanceof LiveMeetActivity) {
                    ac.finish();
                }
            }
        }
    }

    /**
     * Returns true only when the intent carries the string extra from_tag equal to splash; a null
     * intent or a missing extra gives false.
     */
    public static boolean isSplashIntent(Intent intent) {
        if (intent != null) {
            String tag = intent.getStringExtra("from_tag");
            return "splash".equals(tag);
        }
        return false;
    }
}
