/*
 * Hosts the live meet screen in a single activity and turns the meet's invite broadcasts into the
 * invite screen. On first creation it adds the meet fragment with the launching intent's extras as
 * its arguments. From onCreate until onDestroy it listens for local ACTION_INVITE broadcasts.
 */
package com.belrazo.binder.ui.meet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.ui.app.Actions;
import com.belrazo.mepsdk.invitation.InviteActivity;

/**
 * The screen that hosts the live meet: the meet fragment, with the launcher's extras as its
 * arguments. The meet fragment's invite request (ACTION_INVITE) opens the invite screen.
 */
public class LiveMeetActivity extends AppCompatActivity {

    /**
     * The broadcast's extras are copied into the new intent, so the invite screen gets whatever
     * the sender put in them.
     */
    private final BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent invite = new Intent(LiveMeetActivity.this, InviteActivity.class);
            invite.putExtras(intent);
            startActivity(invite);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the fragment manager restores the fragment by itself;
        // adding another one here would stack a second meet fragment.
        if (savedInstanceState == null) {
            LiveMeetFragment fragment = new LiveMeetFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        // The receiver is registered for the activity's whole lifetime, not just while it is in
        // front, so invites still open the invite screen when it is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(inviteReceiver, new IntentFilter(Actions.ACTION_INVITE));
    }

    @Override
    protected void onDestroy() {
        // This unregisters the receiver registered in onCreate, so no broadcast reaches a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(inviteReceiver);
        super.onDestroy();
    }
}
