package com.belrazo.mepwl.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.core.CoreManager;
import com.belrazo.host.AppHost;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.helper.AppUtils;
import com.belrazo.mepwl.splash.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J3: with no linked user the launcher opens onboarding, whose landing page reads the org of the
 * domain from the stand-in server (READ_ORG_INFO).
 */
@RunWith(RobolectricTestRunner.class)
public class LandingPageJobTest {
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
    public void launcherOpensLandingPageWithOrg() throws Exception {
        server.pointAt(RuntimeEnvironment.getApplication());
        StandInServer.unlink();
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup();
        // Passes over what the app started before (onboarding again while the domain setting
        // still named no server) up to the launcher's own intent.
        Intent next;
        do {
            next = AppHost.nextOwnActivity();
            assertNotNull(next);
        } while (!AppUtils.isSplashIntent(next));
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());

        AppCompatActivity onboarding = (AppCompatActivity) Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
        assertNotNull(onboarding.getSupportFragmentManager().findFragmentByTag("OnBoarding"));
        assertTrue(StandInServer.idleUntil(() -> CoreManager.getInstance().getGroupManager().hasOrg()));
        assertEquals("O1", CoreManager.getInstance().getOrgContext().getOrganization().getOrgId());
    }
}
