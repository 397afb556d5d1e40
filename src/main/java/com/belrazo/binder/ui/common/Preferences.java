/*
 * Reads one string from the app's default shared preferences.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belrazo.binder.ui.app.AppEnvironment;

/**
 * The app's default preferences.
 */
public class Preferences {

    public static String getString(String key, String defaultValue) {
        Context context = AppEnvironment.getAppContext();
        // Before AppEnvironment has a context, callers get defaultValue instead of a crash.
        if (context == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
