/*
 * Reads and writes the last user's email and server domains in the private "last_user"
 * SharedPreferences file, committing each write synchronously with commit.
 */
package com.belrazo.mepsdk;

import android.content.Context;
import android.content.SharedPreferences;

class LastUserPrefs {

    public static void saveDomains(Context context, String base_domain, String https_domain,
                                   String wss_domain) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "last_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("base_domain", base_domain);
        editor.putString("https_domain", https_domain);
        editor.putString("wss_domain", wss_domain);
        editor.commit();
    }

    /**
     * Returns null when no email has been saved.
     */
    public static String getSavedEmail(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "last_user", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            return sharedPref.getString("email", null);
        }
        return null;
    }

    public static void saveEmail(Context context, String email) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "last_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("email", email);
        // Saving an email also stores login_type 10 and deletes unique_id, because putString with
        // a null value removes the key.
        editor.putInt("login_type", 10);
        editor.putString("unique_id", null);
        editor.commit();
    }

    /**
     * Clears every key in the file, so the saved domains go along with the email.
     */
    public static void clearLastUser(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "last_user", Context.MODE_PRIVATE);
        sharedPref.edit().clear().commit();
    }
}
