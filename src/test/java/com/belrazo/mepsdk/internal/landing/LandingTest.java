package com.belrazo.mepsdk.internal.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The landing after login (B): its tabs open and show the user's chats and the user from the server. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest extends OnStandInServer {
    @Test
    public void landingShowsChatsAndTheUser() throws Exception {
        AppEnvironment.initialize(RuntimeEnvironment.getApplication());
        StandInServer.logIn("alice@example.com", "Passw0rd!");

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        TabLayout tabs = activity.findViewById(R.id.bottom_tabs);
        assertEquals(4, tabs.getTabCount());
        assertTrue("the user's chats do not show", StandInServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.visibleTexts(activity).contains("Alice and Bob");
            }
        }));
        // Each toolbar action shows its word, and a tap on it is the action's own.
        assertTrue(AppHost.visibleTexts(activity).containsAll(java.util.Arrays.asList(
                activity.getString(R.string.Inbox), activity.getString(R.string.Search),
                activity.getString(R.string.New_Conversation))));
        activity.findViewById(R.id.menu_timeline_plus).performClick();
        String next = AppHost.nextOwnActivity().getComponent().getClassName();
        assertTrue(next, next.endsWith(".CreateChatActivity"));
        tabs.getTabAt(3).select();
        assertTrue("the account tab does not show the user", StandInServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.visibleTexts(activity).contains("Alice Archer");
            }
        }));
    }
}
