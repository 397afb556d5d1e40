/*
 * Short-lived activity that receives a notification intent, hands it to NotificationHelper when
 * conditions allow, and finishes at once on every path. The intent is forwarded only when the API
 * is accessed by Mxpaas, the SDK is initialized, the launch did not come from history and no meet
 * is in progress.
 */
package com.belrazo.binder.ui.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.util.Log;

public class MXRemoteNotificationActivity extends Activity {
    private static final String TAG = MXRemoteNotificationActivity.class.getSimpleName();

    public MXRemoteNotificationActivity() {
    }

    private void forwardIntent(Intent data) {
        ComponentName callingActivity = this.getCallingActivity();
        String callingActivityName = callingActivity == null ? "null" : callingActivity.flattenToString();
        Log.i(TAG, "calling activity: " + callingActivityName);
        boolean launchedFromHistory = this.isLaunchedFromHistory();
        // A history launch or a meet in progress suppresses handling, but the activity still
        // finishes below.
        if (!launchedFromHistory && !MeetManager.isMeetInProgress()) {
            NotificationHelper.handleIntent(this, data);
        }

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = this.getIntent();
        if (data != null) {
            Log.i(TAG, "extras = " + data);
        }

        AppEnvironment.checkRunning();
        boolean apiAccessedByMxpaas = AppEnvironment.isApiAccessedByMxpaas();
        if (apiAccessedByMxpaas && SdkProvider.getInstance().isInitialized()) {
            this.forwardIntent(data);
        } else {
            super.finish();
        }

    }

    private boolean isLaunchedFromHistory() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return false;
        } else {
            // Tests a single bit of the intent flags; a missing intent counts as not launched from
            // history.
            return (this.getIntent().getFlags() & 1048576) != 0;
        }
    }
}
