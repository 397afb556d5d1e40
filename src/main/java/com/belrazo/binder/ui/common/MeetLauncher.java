/*
 * Starts LiveMeetActivity, copying the caller's bundle, when given, into the intent extras.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.meet.LiveMeetActivity;

/**
 * Opens the meet screen for the meet the user has joined.
 */
public class MeetLauncher {

    public static void launch(Context context, Bundle args) {
        Intent intent = new Intent(context, LiveMeetActivity.class);
        // Starting an activity from an application or service context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (args != null) {
            intent.putExtras(args);
        }
        context.startActivity(intent);
    }
}
