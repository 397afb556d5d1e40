package com.belrazo.binder.c.d;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.ui.app.AppActions;

/**
 * Base of the app's own screens. WlApplication shows a pending session-expiry dialog when one of
 * them resumes.
 */
public class BaseActivity extends AppCompatActivity {

    // A touch or key moves the session's last activity time on (MepClient's activity receiver).
    @Override
    public void onUserInteraction() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AppActions.ACTION_ACTIVITY));
    }
}
