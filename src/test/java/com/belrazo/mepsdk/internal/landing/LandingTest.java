package com.belrazo.mepsdk.internal.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** The landing after login: its tabs open and show the user's chats and the user from the server. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest extends OnStandInServer {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void landingShowsChatsAndTheUser() throws Exception {
        AppEnvironment.initialize(RuntimeEnvironment.getApplication());
        StandInServer.logIn("alice@example.com", "Passw0rd!");

        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and have sizes for the checks below.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        TabLayout tabs = activity.findViewById(R.id.bottom_tabs);
        assertEquals(4, tabs.getTabCount());
        // The chats reach the screen from the server after it shows, so idleUntil runs the loopers
        // until the check passes; it answers false if it never does, which fails the test.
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
        // On a phone's screen the title shows whole, and so does the unread badge on its tab.
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                TextView title = (TextView) toolbar.getChildAt(i);
                // The measured width of the whole text must fit the laid-out width; a title
                // measuring 120 px in a 100 px view fails.
                assertTrue(title.getPaint().measureText(title.getText().toString()) <= title.getWidth());
            }
        }
        TextView badge = tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_badge);
        Rect shown = new Rect();
        // getGlobalVisibleRect answers false when the badge is wholly clipped, and a shown height
        // under one line height means it is cut.
        assertTrue(badge.getGlobalVisibleRect(shown) && shown.height() >= badge.getLineHeight());
        // The Search icon keeps its outline under the toolbar's tint: its middle stays clear.
        Drawable search = ((TextView) activity.findViewById(R.id.menu_timeline_search)).getCompoundDrawables()[1];
        // Index 1 of the compound drawables is the top one, drawn here into a bitmap the size of
        // its bounds.
        Bitmap icon = Bitmap.createBitmap(search.getBounds().width(), search.getBounds().height(), Bitmap.Config.ARGB_8888);
        search.draw(new Canvas(icon));
        assertEquals(0, Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
        // One twelfth down the middle column, row 4 of a 48 px icon, must have some alpha, so the
        // outline is drawn there.
        assertTrue(Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 12)) > 0);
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
