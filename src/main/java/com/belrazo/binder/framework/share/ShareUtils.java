/*
 * Sends a subject and text to the system share chooser, starting it from the application context.
 */
package com.belrazo.binder.framework.share;

import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.app.AppEnvironment;

/**
 * Hands text to the apps that can share it (the system chooser).
 */
public class ShareUtils {

    public static void share(String chooserTitle, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, chooserTitle);
        // An activity started from the application context rather than from an activity needs a
        // new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = AppEnvironment.getAppContext();
        context.startActivity(chooser);
    }
}
