/*
 * Logs Alice in from the app's start, switches the bottom tabs to the contacts list and waits for
 * the row showing "Bob Baker". Clicking that row should open ProfileDetailsActivity, where the
 * test waits for the "Verify Email" text to be visible. The test then finds the shown view with
 * that text and clicks it, expecting EmailVerifiedActivity to start. rowWithText polls the list
 * and uses holds to search each row's view tree. collect searches the whole window but only
 * accepts shown views.
 */
package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.host.AppHost;
import com.belrazo.host.LogInFromStart;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.verified.EmailVerifiedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * From the app's start Alice opens her client Bob's profile from the contacts tab: the server's
 * record of Bob in her org (a client) shows "Verify Email", which opens the verification page.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailJobTest extends OnStandInServer {

    /** The row of the list that shows the text, once it shows. */
    private static View rowWithText(Activity screen, int listId, String text) throws Exception {
        // The lambda cannot assign a local variable, so the AtomicReference carries the matching
        // row out of the polled check.
        final AtomicReference<View> row = new AtomicReference<>();
        StandInServer.idleUntil(() -> {
            RecyclerView list = screen.findViewById(listId);
            // The list stays null until the tab's layout is in place, so the guard lets the poll
            // retry instead of throwing. If several rows hold the text, the last one wins.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (holds(list.getChildAt(i), text)) {
                    row.set(list.getChildAt(i));
                }
            }
            return row.get() != null;
        });
        // This is null if idleUntil returns without a match; the caller asserts that it is not
        // null.
        return row.get();
    }

    /**
     * The search is depth first over the row's subtree. contentEquals compares the text's
     * characters, so a styled CharSequence with the same characters still matches.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (holds(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aClientsProfileOffersVerifyEmail() throws Exception {
        Activity home = AppHost.logInFromStart("alice@example.com");
        TabLayout tabs = home.findViewById(R.id.bottom_tabs);
        // getTabAt(1) is the second tab, the one whose page holds contact_recycleview.
        tabs.getTabAt(1).select();
        View bob = rowWithText(home, R.id.contact_recycleview, "Bob Baker");
        assertNotNull(bob);
        bob.performClick();
        // awaitStarted yields the intent the app started for the profile, and startOnly turns that
        // intent into the running activity to inspect.
        final Activity profile = LogInFromStart.startOnly(LogInFromStart.awaitStarted(ProfileDetailsActivity.class));
        final String verify = profile.getString(R.string.Verify_Email);
        // The profile's "Verify Email" entry appears only once the server's record of Bob has
        // loaded, so the test waits for the visible text.
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(profile).contains(verify)));

        final AtomicReference<View> link = new AtomicReference<>();
        // Unlike holds, collect accepts only views that are shown, so a hidden copy of the same
        // text is never clicked. The search starts at the decor view so it covers the whole
        // window.
        collect(profile.getWindow().getDecorView(), verify, link);
        link.get().performClick();
        assertNotNull(LogInFromStart.awaitStarted(EmailVerifiedActivity.class));
    }

    /**
     * Hidden groups are still walked, but their children fail isShown because isShown also checks
     * every ancestor. When several views match, the last one found is kept.
     */
    private static void collect(View view, String text, AtomicReference<View> found) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.set(view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }
}
