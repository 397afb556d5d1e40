package com.belrazo.mepwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belrazo.core.CoreManager;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app started as the README's start command starts it: launcher, then the pre-login landing. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends OnStandInServer {

    @Test
    public void launcherShowsThePreLoginLandingWithItsLogInButtonAndTheOrg() throws Exception {
        StandInServer.unlink();
        Activity front = AppHost.launch();

        assertEquals(OnBoardingActivity.class, front.getClass());
        assertEquals(View.VISIBLE, front.findViewById(R.id.btn_login).getVisibility());
        assertTrue(AppHost.visibleTexts(front).toString(), AppHost.visibleTexts(front).contains("Log in"));
        // The landing page reads the org of the domain from the server (READ_ORG_INFO).
        assertTrue(StandInServer.idleUntil(() -> CoreManager.getInstance().getGroupManager().hasOrg()));
        assertEquals("O1", CoreManager.getInstance().getOrgContext().getOrganization().getOrgId());
    }
}
