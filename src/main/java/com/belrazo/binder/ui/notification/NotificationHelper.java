package com.belrazo.binder.ui.notification;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.util.Log;
import android.content.Context;

/**
 * Opens the app for a tapped notification.
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    /**
     * Starts the app's launcher screen with the notification's extras.
     */
    public static void handleIntent(Activity activity, Intent data) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch == null) {
            Log.w(TAG, "handleIntent: no launcher activity");
            return;
        }
        if (data != null && data.getExtras() != null) {
            launch.putExtras(data.getExtras());
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(launch);
    }

    /**
     * Opens the app for a push that shows no notification of its own (e.g. from the push
     * service): the launcher screen with the push's extras, in a new task.
     */
    public static void openFromIntent(Context context, Intent data) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            Log.w(TAG, "openFromIntent: no launcher activity");
            return;
        }
        if (data != null && data.getExtras() != null) {
            launch.putExtras(data.getExtras());
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launch);
    }
}
