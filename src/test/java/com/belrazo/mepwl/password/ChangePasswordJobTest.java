/*
 * Tests the change-password screen reached from the home screen's account tab. Before each test a
 * user is logged in, the last bottom tab is selected, Change password is tapped, and
 * ChangePasswordActivity is built from the requested intent with its controller kept for
 * recreation. verify submits the current password; changeTo enters a new one, waits for the button
 * to enable, requires the screen to finish with RESULT_OK and records the password. logIn calls
 * the account API directly and returns its outcome. After any test that changed the password,
 * restorePassword sets it back so the shared server stays as seeded.
 */
package com.belrazo.mepwl.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Change password from the account tab of the home screen the app opens for a linked user:
 * VERIFY_PASSWORD, the org's rules, CHANGE_PASSWORD; afterwards only the new password logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest extends OnStandInServer {
    /**
     * Kept so a test can recreate the screen, after which screen has to be read from it again.
     */
    private ActivityController<ChangePasswordActivity> change;
    private ChangePasswordActivity screen;
    /**
     * Null unless changeTo succeeded; restorePassword uses it as the current password.
     */
    private String changedTo;

    @Before
    public void openChangePassword() throws Exception {
        final Activity main = AppHost.logInFromStart("alice@example.com");
        TabLayout tabs = main.findViewById(R.id.bottom_tabs);
        // The account tab is taken to be the last tab, whatever the tab count.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        assertTrue(StandInServer.idleUntil(() -> main.findViewById(R.id.profile_change_password) != null
                && main.findViewById(R.id.profile_change_password).isShown()));
        main.findViewById(R.id.profile_change_password).performClick();
        // The click only requests the activity; it is built here from that intent.
        change = Robolectric.buildActivity(ChangePasswordActivity.class, AppHost.nextOwnActivity()).setup();
        screen = change.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void verify(String password) {
        ((EditText) screen.findViewById(R.id.verifyPasswordEditText)).setText(password);
        screen.findViewById(R.id.verifyPasswordButton).performClick();
    }

    private static String logIn(String password) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // okOrError fills answer with "ok" or an error text, which awaitSet waits for; a refused
        // password gives text starting with 401.
        new AccountApiImpl().loginWithEmail("alice@example.com", password, null, false, StandInServer.<Void>okOrError(answer));
        return StandInServer.awaitSet(answer);
    }

    private void changeTo(String password) throws Exception {
        // The new-password input is the first child of password_view.
        EditText newPassword = (EditText) ((ViewGroup) screen.findViewById(R.id.password_view)).getChildAt(0);
        newPassword.setText(password);
        // The button may not enable at once, so it is polled for before the click.
        assertTrue(StandInServer.idleUntil(() -> screen.findViewById(R.id.changePasswordButton).isEnabled()));
        screen.findViewById(R.id.changePasswordButton).performClick();
        assertTrue(StandInServer.idleUntil(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Set only after the screen finished with RESULT_OK, so restorePassword acts only when the
        // change took effect.
        changedTo = password;
    }

    /** The class's tests share one server: Alice's password goes back to the seed's for the next test. */
    @After
    public void restorePassword() throws Exception {
        if (changedTo != null) {
            AtomicReference<String> answer = new AtomicReference<>();
            // Changes from the recorded new password back to Passw0rd!, the seeded password that
            // the other tests log in with.
            ProfileInteractorImpl.getInstance().changePassword(changedTo, "Passw0rd!", StandInServer.<Void>okOrError(answer));
            assertEquals("ok", StandInServer.awaitSet(answer));
        }
    }

    @Test
    public void onlyTheNewPasswordLogsIn() throws Exception {
        verify("Passw0rd!");
        // password_view exists only after the current password is accepted, so its appearance
        // marks the second step.
        assertTrue(StandInServer.idleUntil(() -> screen.findViewById(R.id.password_view) != null));
        changeTo("N3w-Passw0rd");

        String old = logIn("Passw0rd!");
        assertTrue(old, old.startsWith("401"));
        assertEquals("ok", logIn("N3w-Passw0rd"));
    }

    @Test
    public void theNewPasswordStepSurvivesRotation() throws Exception {
        verify("Passw0rd!");
        assertTrue(StandInServer.idleUntil(() -> screen.findViewById(R.id.password_view) != null));
        // recreate yields a new activity instance; screen must point at it, or the old instance's
        // views would be used.
        screen = change.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        changeTo("N3w-Passw0rd");
        assertEquals("ok", logIn("N3w-Passw0rd"));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        verify("Wr0ngPassword");
        final TextInputLayout layout = screen.findViewById(R.id.verifyPasswordTextLayout);
        assertTrue(StandInServer.idleUntil(() -> layout.getError() != null));
        // After a refused check the new-password step must not appear, and the verify field stays.
        assertNull(screen.findViewById(R.id.password_view));
        assertNotNull(screen.findViewById(R.id.verifyPasswordEditText));
    }
}
