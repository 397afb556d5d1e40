/*
 * Reads and writes strings in the app's default shared preferences, which prefs looks up on each
 * call through AppEnvironment's application context.
 */
package com.belrazo.binder.ui.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belrazo.binder.ui.app.AppEnvironment;

/**
 * Texts kept on the device between runs (the app's default preferences).
 */
public class PreferenceStore {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppEnvironment.getAppContext());
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate getString already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
