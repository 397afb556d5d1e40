package com.belrazo.mepwl.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * J12: the forgot-password screen sends a reset link for an e-mail (RESET_PASSWORD on the
 * stand-in server) and then shows the result page with that address.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetLinkJobTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void sendResetLinkShowsResult() throws Exception {
        server.pointAt(RuntimeEnvironment.getApplication());
        // The intent LoginFragment's "forgot password" sends (ForgotPasswordActivity.start).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class);
        final ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.et_forgot_password_email)).setText("alice@example.com");
        activity.findViewById(R.id.btn_forgot_password_send).performClick();

        String key = ResetLinkResultFragment.class.getSimpleName();
        assertTrue(StandInServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(key) != null
                && activity.getSupportFragmentManager().findFragmentByTag(key).getView() != null));
        TextView email = activity.getSupportFragmentManager().findFragmentByTag(key).getView()
                .findViewById(R.id.tv_forgot_password_email);
        assertEquals("alice@example.com", email.getText().toString());
    }
}
