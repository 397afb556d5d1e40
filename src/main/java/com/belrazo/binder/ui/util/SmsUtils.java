/*
 * Opens the SMS composer with the given text as its body and no recipient filled in.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.util.Log;

/**
 * Hands text to the device's SMS app.
 */
public class SmsUtils {

    public static void sendSms(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        // A new task is needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no SMS app installed, the failure is only logged and the user sees nothing.
            Log.w("SmsUtils", "sendSms: no SMS app");
        }
    }
}
