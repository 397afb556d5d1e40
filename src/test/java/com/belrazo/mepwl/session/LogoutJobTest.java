/*
 * Drives the relaunch-and-log-out path through the app host: it drains the queued own-activity
 * intents, launches, selects the last bottom tab, clicks the profile's log-out view and confirms
 * the dialog. It then polls until the client is unlinked and an onboarding intent is queued. The
 * main looper is idled after each UI step, so posted work such as the tab's page or the dialog
 * exists before the next lookup.
 */
package com.belrazo.mepwl.session;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.MEPClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Relaunching while logged in goes straight home; Log Out on the landing's last (profile) tab
 * logs out and leads back to onboarding.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest extends OnStandInServer.AliceLoggedIn {

    @Test
    public void relaunchGoesHomeAndLogOutReturnsToOnboarding() throws Exception {
        // Screens asked for while the domain setting was being pointed here are passed over.
        while (AppHost.nextOwnActivity() != null) {
        }
        // The launch comes after the drain, so any intent read later was queued by this session.
        Activity home = AppHost.launch();
        assertTrue(home.getClass().getName(), home.getClass().getName().endsWith(".MainActivity"));

        TabLayout tabs = home.findViewById(com.belrazo.mepsdk.R.id.bottom_tabs);
        // The profile tab is taken as the last tab; with four tabs, getTabCount() - 1 selects
        // index 3.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        shadowOf(Looper.getMainLooper()).idle();
        View logout = home.findViewById(com.belrazo.mepsdk.R.id.profile_logout);
        assertNotNull(logout);
        logout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the confirmation that the click just showed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Unlinking follows server traffic, so the condition is polled rather than checked once.
        assertTrue(StandInServer.idleUntil(() -> !MEPClient.isLinked()));
        // Each poll takes the next queued intent, so intents queued ahead of the onboarding one
        // are passed over.
        assertTrue(StandInServer.idleUntil(() -> {
            Intent next = AppHost.nextOwnActivity();
            return next != null && next.getComponent().getClassName().endsWith(".OnBoardingActivity");
        }));
    }
}
