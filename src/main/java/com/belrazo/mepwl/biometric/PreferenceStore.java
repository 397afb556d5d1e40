/*
 * Thin wrapper over one private SharedPreferences file named by the caller. Getters return the
 * given default when a key is missing, and putters write with commit and return whether the write
 * succeeded.
 */
package com.belrazo.mepwl.biometric;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private SharedPreferences prefs;

    public PreferenceStore(Context context, String fileName) {
        this.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * commit blocks the calling thread until the value is written.
     */
    public boolean putString(String key, String val) {
        return prefs.edit()
                .putString(key, val)
                .commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public boolean putBoolean(String key, boolean val) {
        return prefs.edit()
                .putBoolean(key, val)
                .commit();
    }
}
