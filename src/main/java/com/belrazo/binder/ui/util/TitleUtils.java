/*
 * Turns an activity's title into a String, giving an empty string when the activity or its title
 * is null.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;

/**
 * The title a screen shows.
 */
public class TitleUtils {

    public static String getTitle(Activity activity) {
        if (activity == null || activity.getTitle() == null) {
            return "";
        }
        return activity.getTitle().toString();
    }
}
