package com.belrazo.mepsdk.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrazo.host.AppHost;
import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.R;


import java.util.concurrent.atomic.AtomicReference;

/** The host's part of the home jobs: the app from its launcher, logged in on its own login page. */
final class HomeFromStart {

    private HomeFromStart() {
    }

    /** Launcher → onboarding → Log in → the home screen the app opens (tabs or dashboard). */
    static Activity logIn(String email) throws Exception {
        return AppHost.logInFromStart(email);
    }

    /** Alice from the start, her Account tab, a tap on the row: the screen it opens. */
    static Activity fromAliceAccount(int rowId, String screen) throws Exception {
        Activity main = logIn("alice@example.com");
        selectTab(main, -1);
        assertTrue(main.findViewById(rowId).isShown());
        main.findViewById(rowId).performClick();
        return AppHost.follow(next(screen));
    }

    /** Selects the landing's tab (0 conversations, 1 contacts, …, last account). */
    static void selectTab(Activity main, int index) {
        TabLayout tabs = main.findViewById(com.belrazo.mepsdk.R.id.bottom_tabs);
        tabs.getTabAt(index < 0 ? tabs.getTabCount() + index : index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view that says text, or null. */
    static TextView findText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the screen shows text, then taps the row (or view) it is in. */
    static void tap(final Activity screen, final String text) throws Exception {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** The same within one view (a tab's page: the pager keeps the page beside it shown too). */
    static void tap(final View root, final String text) throws Exception {
        assertTrue("not shown: " + text, StandInServer.idleUntil(() -> findText(root, text) != null));
        View view = findText(root, text);
        assertNotNull(view);
        while (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (parent instanceof android.support.v7.widget.RecyclerView || view.hasOnClickListeners()) {
                break;
            }
            view = parent;
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of this app that was asked for, once it is, of the class named. */
    static Intent next(final String classSuffix) throws Exception {
        final AtomicReference<Intent> found = new AtomicReference<>();
        StandInServer.idleUntil(() -> {
            Intent next = AppHost.nextOwnActivity();
            if (next != null && next.getComponent().getClassName().endsWith(classSuffix)) {
                found.set(next);
            }
            return found.get() != null;
        });
        assertNotNull("not started: " + classSuffix, found.get());
        return found.get();
    }
}
