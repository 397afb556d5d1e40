/*
 * Tests the forgot-password screen reached from the app's start. Before each test the app is
 * unlinked and launched, and the test waits until the org is loaded and the SSO options show. It
 * then taps Log in on the OnBoarding fragment and Forgot password on the login page, keeping the
 * ForgotPasswordActivity that opens. send fills in the email and taps send. The tests read the
 * server's mail log to check a reset mail and its resend, check that an unknown email gets an
 * error and no mail, and turn on site names with an unreachable server to see that error.
 */
package com.belrazo.mepwl.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.c.m.FeatureFlags;
import com.belrazo.core.CoreManager;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

/**
 * Forgot password from the app's start: landing page, Log in, "forgot password", send the reset
 * link (RESET_PASSWORD), then the result page and its resend; with site names, a site whose server
 * can't be reached is told.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest extends OnStandInServer {
    /**
     * Set before each test; send and every test act on it.
     */
    private ForgotPasswordActivity forgot;

    @Before
    public void openForgotPassword() throws Exception {
        StandInServer.unlink();
        final AppCompatActivity onboarding = (AppCompatActivity) AppHost.launch();
        // The landing page is used only after the org is loaded; assertTrue fails the test if it
        // never loads.
        assertTrue(StandInServer.idleUntil(() -> CoreManager.getInstance().getGroupManager().hasOrg()));
        assertTrue(StandInServer.idleUntil(() -> AppHost.hasSsoOptions(onboarding)));
        onboarding.getSupportFragmentManager().findFragmentByTag("OnBoarding").getView()
                .findViewById(R.id.btn_login).performClick();
        // Each tap only requests the next activity, which AppHost.follow then builds from that
        // intent.
        AppCompatActivity login = (AppCompatActivity) AppHost.follow(AppHost.nextOwnActivity());
        Fragment page = login.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        page.getView().findViewById(R.id.text_forget_password).performClick();
        Activity next = AppHost.follow(AppHost.nextOwnActivity());
        // The cast fails if the forgot link opened any other screen.
        forgot = (ForgotPasswordActivity) next;
    }

    private void send(String email) {
        ((TextView) forgot.findViewById(R.id.et_forgot_password_email)).setText(email);
        forgot.findViewById(R.id.btn_forgot_password_send).performClick();
    }

    @Test
    public void resetLinkIsMailedAndResent() throws Exception {
        send("alice@example.com");
        // The result page is added under its class's simple name, so that name is the tag looked
        // up.
        final String key = ResetLinkResultFragment.class.getSimpleName();
        assertTrue(StandInServer.idleUntil(() -> forgot.getSupportFragmentManager().findFragmentByTag(key) != null
                && forgot.getSupportFragmentManager().findFragmentByTag(key).getView() != null));
        View result = forgot.getSupportFragmentManager().findFragmentByTag(key).getView();
        assertEquals("alice@example.com",
                ((TextView) result.findViewById(R.id.tv_forgot_password_email)).getText().toString());
        // The first mail is kept to tell the resend apart: the check below passes once the latest
        // reset mail differs from it.
        final String first = server.state().lastMail("reset_password", "alice@example.com");
        assertNotNull(first);

        result.findViewById(R.id.btn_forgot_password_resend).performClick();
        assertTrue(StandInServer.idleUntil(() ->
                !first.equals(server.state().lastMail("reset_password", "alice@example.com"))));
    }

    @Test
    public void unknownEmailShowsError() throws Exception {
        send("nobody@example.com");
        assertTrue(StandInServer.idleUntil(() ->
                forgot.findViewById(R.id.group_forgot_password_error_msg).getVisibility() == View.VISIBLE));
        assertEquals(forgot.getString(R.string.Incorrect_email),
                ((TextView) forgot.findViewById(R.id.tv_forgot_password_error_msg)).getText().toString());
        // An address the server does not know gets neither a result page nor a mail.
        assertNull(forgot.getSupportFragmentManager().findFragmentByTag(ResetLinkResultFragment.class.getSimpleName()));
        assertNull(server.state().lastMail("reset_password", "nobody@example.com"));
    }

    @Test
    public void aSiteWhoseServerCannotBeReachedShowsAnError() throws Exception {
        // A build with site names; the app's server setting names a port where no server listens.
        Map<Integer, Boolean> flags = ReflectionHelpers.getField(FeatureFlags.getInstance(), "overrides");
        // Turns enable_site_name on through FeatureFlags' overrides map; the finally block removes
        // it again so later tests see the normal flag.
        flags.put(R.bool.enable_site_name, true);
        try {
            int closed;
            // Port 0 makes the system pick a free port, and closing the socket right away leaves a
            // port where nothing listens.
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }
            // commit writes the setting synchronously, so it is in place before send runs.
            PreferenceManager.getDefaultSharedPreferences(forgot).edit()
                    .putString("key_pref_app_base_domain", "127.0.0.1:" + closed).commit();
            ((TextView) forgot.findViewById(R.id.et_forgot_password_site_name)).setText("sales");
            send("alice@example.com");
            assertTrue(StandInServer.idleUntil(() -> {
                // Each poll advances the main looper clock by 100 ms, so delayed main-thread work
                // gets to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return forgot.findViewById(R.id.group_forgot_password_error_msg).getVisibility() == View.VISIBLE;
            }));
            // The site-name error text must show, not the email one.
            assertEquals(forgot.getString(R.string.Incorrect_site_name),
                    ((TextView) forgot.findViewById(R.id.tv_forgot_password_error_msg)).getText().toString());
        } finally {
            flags.remove(R.bool.enable_site_name);
        }
    }
}
