package com.belrazo.mepwl.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginFragment;
import com.belrazo.mepwl.login.SsoLoginFragment;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * SSO log-in: from the landing page's Log in, the login page's SSO link opens the start-SSO page of the
 * org's identity provider; the test plays the browser: it signs the user in at the stand-in identity
 * provider and delivers the return link with the token as the system would (ACTION_VIEW to
 * MoxoSchemeActivity); the app logs in with the token and opens home.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginJobTest extends OnStandInServer {

    @Before
    public void unlink() throws Exception {
        StandInServer.unlink();
    }

    @Test
    public void ssoLinkSignsInAndOpensHome() throws Exception {
        Activity landing = AppHost.launch();
        assertTrue(landing instanceof OnBoardingActivity);
        View signUp = landing.findViewById(R.id.unlocking_signup);
        // The org names an identity provider: once its SSO options arrive, self sign-up is hidden.
        assertTrue(StandInServer.idleUntil(() -> signUp.getVisibility() == View.GONE
                && CoreManager.getInstance().getGroupManager().hasOrg()));

        landing.findViewById(R.id.btn_login).performClick();
        deliver(landing);
        Fragment loginPage = ((AppCompatActivity) landing).getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        assertNotNull(loginPage);
        View ssoLink = loginPage.getView().findViewById(R.id.sso_login);
        assertTrue(ssoLink.isShown());
        ssoLink.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment ssoPage = ((AppCompatActivity) landing).getSupportFragmentManager().findFragmentByTag(SsoLoginFragment.TAG);
        assertNotNull("SSO page did not open", ssoPage);
        WebView web = ssoPage.getView().findViewById(R.id.sso_login_webview);
        Uri start = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertTrue(start.toString(), start.getPath().endsWith("/sp/startSSO"));
        assertEquals("IDP1", start.getQueryParameter("idpid"));
        assertEquals("O1", start.getQueryParameter("orgid"));
        assertEquals("moxo://?action=login", start.getQueryParameter("target"));

        String token = signInAtIdentityProvider(start.getQueryParameter("idpid"), "alice@example.com");
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("moxo://?action=login&token=" + token))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setClass(RuntimeEnvironment.getApplication(), MoxoSchemeActivity.class);
        Robolectric.buildActivity(MoxoSchemeActivity.class, back).setup();
        deliver(landing);

        assertTrue("home did not open", StandInServer.idleUntil(() -> {
            Intent next = AppHost.nextOwnActivity();
            String target = next == null ? "" : next.getComponent().getClassName();
            return target.endsWith(".MainActivity") || target.endsWith(".DashboardActivity");
        }));
        assertTrue(MEPClient.isLinked());
    }

    /**
     * As the system delivers what the app asked for: the onboarding activity goes to the running
     * one when the manifest makes that single-task, else a new one.
     */
    private static void deliver(Activity landing) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = AppHost.nextOwnActivity()) != null) {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(next.getComponent(), 0);
            if (landing.getComponentName().equals(next.getComponent()) && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                ReflectionHelpers.callInstanceMethod(landing, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, next));
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                AppHost.follow(next);
            }
        }
    }

    /** The browser's sign-in at the identity provider's page: answers the token it issues. */
    private static String signInAtIdentityProvider(String idpId, String email) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", server.port())) {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            JsonObject request = new JsonObject();
            request.addProperty("type", "SSO_SIGN_IN");
            request.addProperty("id", "browser-1");
            JsonObject data = new JsonObject();
            data.addProperty("idp_id", idpId);
            data.addProperty("email", email);
            request.add("data", data);
            out.write(request + "\n");
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            JsonObject answer = JsonParser.parseString(in.readLine()).getAsJsonObject();
            return answer.getAsJsonObject("data").get("token").getAsString();
        }
    }
}
