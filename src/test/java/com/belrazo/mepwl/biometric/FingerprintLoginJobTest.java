package com.belrazo.mepwl.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Fingerprint log-in: enrol the fingerprint after a password login (Enable in the dialog), log out, then log in by
 * fingerprint from the landing page's own prompt; a cancelled prompt leaves the landing page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceBiometrics.Prompt.class)
public class FingerprintLoginJobTest extends OnStandInServer {

    @Before
    public void device() throws Exception {
        DeviceBiometrics.setUp();
        StandInServer.unlink();
    }

    @Test
    public void enrolAfterPasswordLoginThenLogInByFingerprint() throws Exception {
        enrolAndLogOut();

        // A plain start: the landing page prompts for the fingerprint by itself.
        Activity landing = AppHost.launch();
        assertTrue(landing instanceof OnBoardingActivity);
        assertTrue("no fingerprint prompt", StandInServer.idleUntil(DeviceBiometrics.Prompt::isShowing));
        DeviceBiometrics.Prompt.fingerMatches();
        assertTrue("home did not open", StandInServer.idleUntil(FingerprintLoginJobTest::homeOpened));
        assertTrue(MEPClient.isLinked());
    }

    @Test
    public void cancelledPromptStaysOnTheLanding() throws Exception {
        enrolAndLogOut();

        Activity landing = AppHost.launch();
        assertTrue(StandInServer.idleUntil(DeviceBiometrics.Prompt::isShowing));
        DeviceBiometrics.Prompt.cancelled();
        assertFalse(StandInServer.idleUntil(FingerprintLoginJobTest::homeOpened));
        assertFalse(landing.isFinishing());
        assertFalse(MEPClient.isLinked());
        assertTrue(AppHost.visibleTexts(landing).contains(landing.getString(R.string.Log_in)));
    }

    /** Password login from the landing's Log in button, Enable in the dialog, finger, home; then log out. */
    private void enrolAndLogOut() throws Exception {
        Activity landing = AppHost.launch();
        assertTrue(StandInServer.idleUntil(() -> AppHost.hasSsoOptions(landing)));
        landing.findViewById(R.id.btn_login).performClick();
        Activity login = AppHost.follow(AppHost.nextOwnActivity());
        ((TextView) login.findViewById(R.id.login_email)).setText("alice@example.com");
        ((TextView) login.findViewById(R.id.login_password)).setText("Passw0rd!");
        login.findViewById(R.id.login_button).performClick();

        assertTrue("no Enable/Skip dialog", StandInServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.Enable), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("no fingerprint prompt", StandInServer.idleUntil(DeviceBiometrics.Prompt::isShowing));
        DeviceBiometrics.Prompt.fingerMatches();
        assertTrue("home did not open", StandInServer.idleUntil(FingerprintLoginJobTest::homeOpened));

        StandInServer.unlink();
    }

    private static boolean homeOpened() {
        Intent next = AppHost.nextOwnActivity();
        String target = next == null ? "" : next.getComponent().getClassName();
        return target.endsWith(".MainActivity") || target.endsWith(".DashboardActivity");
    }
}
