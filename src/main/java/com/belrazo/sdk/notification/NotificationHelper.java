package com.belrazo.sdk.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Reads the app's pushes from the intent whose extras hold the push data: a push of this app
 * carries an action key (action_loc_key) or a badge count; arg1 is its title, arg2 its text.
 */
public class NotificationHelper {

    public static boolean isValidRemoteNotification(Intent intent) {
        return intent != null && (!TextUtils.isEmpty(intent.getStringExtra("action_loc_key"))
                || !TextUtils.isEmpty(intent.getStringExtra("badge")));
    }

    public static String getNotificationMessageText(Context context, Intent intent) {
        return intent == null ? null : intent.getStringExtra("arg2");
    }
}
