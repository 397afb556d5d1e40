package com.belrazo.mepwl.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belrazo.host.AppHost;
import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * J4: log in with e-mail and password from the login page that onboarding opens; the stand-in
 * server checks the password and the app goes on to its home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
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
    public void emailLoginOpensHome() throws Exception {
        server.pointAt(RuntimeEnvironment.getApplication());
        // The intent the landing page's Log in button sends.
        Intent intent = OnBoardingActivity.loginIntent(RuntimeEnvironment.getApplication(), null, null);
        final AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().get();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        assertNotNull(page);

        ((TextView) page.getView().findViewById(R.id.login_email)).setText("alice@example.com");
        ((TextView) page.getView().findViewById(R.id.login_password)).setText("Passw0rd!");
        page.getView().findViewById(R.id.login_button).performClick();

        // Activities the app started before (e.g. onboarding again while the domain setting still
        // named no server) are passed over until home opens.
        assertTrue(StandInServer.idleUntil(() -> {
            Intent next = AppHost.nextOwnActivity();
            String target = next == null ? "" : next.getComponent().getClassName();
            return target.endsWith(".MainActivity") || target.endsWith(".DashboardActivity");
        }));
        assertTrue(activity.isFinishing());
    }
}
