package com.belrazo.mepwl.session;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Session expiry: a logged-in user who does nothing for session_expired_interval seconds is logged out by
 * the app's periodic check, sees the expiry dialog, and its Dismiss button leads to onboarding.
 */
@RunWith(RobolectricTestRunner.class)
// The app's clock reads are the sandbox clock's, so idling the looper moves them on.
@Config(instrumentedPackages = {"com.belrazo.mepwl", "com.belrazo.mepsdk"})
public class SessionExpiryJobTest extends OnStandInServer.AliceLoggedIn {

    @Test
    public void idleSessionExpiresToOnboarding() throws Exception {
        // Screens asked for while the domain setting was being pointed here are passed over.
        while (AppHost.nextOwnActivity() != null) {
        }
        Activity home = AppHost.launch();
        assertTrue(home.getClass().getName(), home.getClass().getName().endsWith(".MainActivity")
                || home.getClass().getName().endsWith(".DashboardActivity"));
        // The person touches the home screen once, then leaves the app alone.
        home.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idle();

        long interval = Long.parseLong(RuntimeEnvironment.getApplication().getString(R.string.session_expired_interval));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(interval + 30));
        assertTrue(com.belrazo.host.StandInServer.idleUntil(() -> !MEPClient.isLinked()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = AppHost.nextOwnActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith(".OnBoardingActivity"));
    }
}
