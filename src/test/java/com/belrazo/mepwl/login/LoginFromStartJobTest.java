/*
 * Checks the email log-in page reached from the app's start against StandInServer. openLoginPage
 * unlinks, launches the app, waits for the landing page's SSO options and taps Log in. It follows
 * a new activity if one was started and returns the activity holding LoginFragment, which is where
 * each test begins. The tests cover an empty email refused without a server answer, a wrong
 * password followed by the right one that opens home, and recreation that keeps a single login
 * page.
 */
package com.belrazo.mepwl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * From the app's start: the landing page's Log in button, a wrong password (the page's own
 * error text), then the right one, and home opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFromStartJobTest extends OnStandInServer {

    private AppCompatActivity openLoginPage() throws Exception {
        StandInServer.unlink();
        // Drains the starts already queued, so the later nextOwnActivity call sees only what the
        // Log in tap requested.
        while (AppHost.nextOwnActivity() != null) {
        }
        AppCompatActivity onboarding = (AppCompatActivity) AppHost.launch();
        final AppCompatActivity landing = onboarding;
        // Log in is tapped only once the landing page shows its SSO options.
        assertTrue(StandInServer.idleUntil(() -> AppHost.hasSsoOptions(landing)));
        onboarding.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The login page may open in a new activity or in the same one; only in the first case is
        // there an intent to follow.
        Intent next = AppHost.nextOwnActivity();
        if (next != null) {
            onboarding = (AppCompatActivity) AppHost.follow(next);
        }
        Fragment page = onboarding.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        // The failure message lists the activity, its fragments and its visible texts, to show
        // which page opened instead.
        assertNotNull(onboarding + " " + onboarding.getSupportFragmentManager().getFragments()
                + " " + AppHost.visibleTexts(onboarding), page);
        return onboarding;
    }

    @Test
    public void emptyEmailIsCheckedOnThePage() throws Exception {
        AppCompatActivity onboarding = openLoginPage();
        Fragment page = onboarding.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        ((TextView) page.getView().findViewById(R.id.login_password)).setText("Passw0rd!");
        page.getView().findViewById(R.id.login_button).performClick();
        // A single idle is enough here because the check needs no server round trip.
        shadowOf(Looper.getMainLooper()).idle();
        // Shown at once, without a server answer; no screen follows.
        assertTrue(AppHost.visibleTexts(onboarding).contains(onboarding.getString(R.string.Incorrect_Email_Or_Password)));
        assertTrue(AppHost.nextOwnActivity() == null);
    }

    @Test
    public void wrongThenRightPasswordFromStart() throws Exception {
        AppCompatActivity onboarding = openLoginPage();
        Fragment page = onboarding.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        ((TextView) page.getView().findViewById(R.id.login_email)).setText("alice@example.com");
        ((TextView) page.getView().findViewById(R.id.login_password)).setText("wrong-one");
        page.getView().findViewById(R.id.login_button).performClick();
        final String wrong = onboarding.getString(R.string.Incorrect_Email_Or_Password);
        final Activity shown = onboarding;
        // The wrong password needs a server answer, so the error is polled for with idleUntil
        // instead of one idle.
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(shown).contains(wrong)));

        ((TextView) page.getView().findViewById(R.id.login_password)).setText("Passw0rd!");
        page.getView().findViewById(R.id.login_button).performClick();
        // Polls for a started screen whose class name ends in MainActivity or DashboardActivity; a
        // null intent maps to an empty name, which matches neither, so polling goes on.
        assertTrue(StandInServer.idleUntil(() -> {
            Intent home = AppHost.nextOwnActivity();
            String target = home == null ? "" : home.getComponent().getClassName();
            return target.endsWith(".MainActivity") || target.endsWith(".DashboardActivity");
        }));
    }

    /** Turning the phone on the login page makes the screen anew with its one login page, no copy stacked above it. */
    @Test
    public void turnedLoginPageStaysOne() throws Exception {
        Intent loginPage = openLoginPage().getIntent();
        // A fresh activity is built from the login page's intent so that its controller can
        // recreate it, as a configuration change would.
        ActivityController<OnBoardingActivity> screen = Robolectric.buildActivity(OnBoardingActivity.class, loginPage).setup();
        // The back stack depth before any recreation is the baseline that every turn must keep.
        int stacked = screen.get().getSupportFragmentManager().getBackStackEntryCount();
        // Two turns catch a copy added by either the first or the second recreation.
        for (int turn = 0; turn < 2; turn++) {
            screen.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            FragmentManager pages = screen.get().getSupportFragmentManager();
            // Exactly one attached LoginFragment; two would mean a restored page and a new one
            // were both added.
            assertEquals(1, pages.getFragments().stream().filter(f -> f instanceof LoginFragment).count());
            assertEquals(stacked, pages.getBackStackEntryCount());
        }
    }
}
