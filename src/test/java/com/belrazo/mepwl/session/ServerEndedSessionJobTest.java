/*
 * Logs carol in from the start, has the server end every session of the current user id, and waits
 * until the client is unlinked and a dialog exists. It checks the dialog's message against the
 * app's re-login string and presses its positive button. That press must queue an onboarding
 * intent. After the queue is drained, a fresh launch must also land on onboarding, so the
 * logged-out state outlives the session.
 */
package com.belrazo.mepwl.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The server ends a logged-in user's session: the app logs out on the device, says the session
 * has expired, Dismiss leads to onboarding, and the next start lands there too.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerEndedSessionJobTest extends OnStandInServer {

    @Test
    public void sessionTheServerEndsLogsOutToOnboarding() throws Exception {
        // The home activity returned here is used only to resolve string resources.
        Activity home = AppHost.logInFromStart("carol@example.com");
        server.endSessions(SdkProvider.getInstance().getUserId());

        // Both conditions are awaited in one poll, so the dialog read next exists only after the
        // unlink.
        assertTrue(StandInServer.idleUntil(() -> !MEPClient.isLinked() && ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.To_continue_please_log_in_again),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Nothing is drained before this read, so the first intent queued after the press must be
        // onboarding.
        Intent next = AppHost.nextOwnActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith(".OnBoardingActivity"));

        // The queue is emptied so the launch below starts from the stored state alone.
        while (AppHost.nextOwnActivity() != null) {
        }
        Activity again = AppHost.launch();
        assertTrue(again.getClass().getName(), again.getClass().getName().endsWith(".OnBoardingActivity"));
    }
}
