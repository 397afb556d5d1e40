package com.belrazo.mepwl.contactus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belrazo.host.AppHost;
import com.belrazo.host.LogInFromStart;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Contact us from the pre-login page of an org whose clients can't sign up on their own (the
 * seeded org signs in through SSO): the build's contact-us option opens the in-app form, which
 * mails the org through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsJobTest extends OnStandInServer {

    @Test
    public void theFormReachesTheServer() throws Exception {
        StandInServer.unlink();
        while (AppHost.nextOwnActivity() != null) {
        }
        final Activity start = AppHost.launch();
        assertTrue(StandInServer.idleUntil(() -> start.findViewById(R.id.btn_contact_us) != null
                && start.findViewById(R.id.btn_contact_us).isShown()));
        start.findViewById(R.id.btn_contact_us).performClick();
        Activity form = LogInFromStart.startOnly(LogInFromStart.awaitStarted(ContactUsActivity.class));
        ((TextView) form.findViewById(R.id.et_contact_name)).setText("Dora");
        ((TextView) form.findViewById(R.id.et_contact_email)).setText("dora@example.com");
        ((TextView) form.findViewById(R.id.et_contact_message)).setText("Please call me");
        form.findViewById(R.id.btn_contact_send).performClick();
        assertTrue(StandInServer.idleUntil(() -> server.state().mailCount("contact_us", "dora@example.com") == 1));
        assertEquals("Dora: Please call me", server.state().lastMail("contact_us", "dora@example.com"));
    }
}
