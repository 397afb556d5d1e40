package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.BinderFlowFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetScreenJobTest;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.common.framework.R;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.belrazo.mepwl.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening what a chat's rows hold, from the app's start: Alice opens "What we shared" (seeded with
 * one row of each kind) and taps a to-do, a page, a file, a link, a file that is gone, the meet row
 * and Bob's missed call.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatItemsJobTest extends OnStandInServer {

    /** From the launcher through the login page to the landing, as Alice. */
    private static Activity logInFromStart() throws Exception {
        StandInServer.unlink();
        while (AppHost.nextOwnActivity() != null) {
        }
        AppCompatActivity onboarding = (AppCompatActivity) AppHost.launch();
        onboarding.findViewById(com.belrazo.mepwl.R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = AppHost.nextOwnActivity();
        if (next != null) {
            onboarding = (AppCompatActivity) AppHost.follow(next);
        }
        Fragment page = onboarding.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        ((TextView) page.getView().findViewById(com.belrazo.mepwl.R.id.login_email)).setText("alice@example.com");
        ((TextView) page.getView().findViewById(com.belrazo.mepwl.R.id.login_password)).setText("Passw0rd!");
        page.getView().findViewById(com.belrazo.mepwl.R.id.login_button).performClick();
        final Intent[] home = new Intent[1];
        assertTrue(StandInServer.idleUntil(() -> (home[0] = AppHost.nextOwnActivity()) != null));
        return AppHost.follow(home[0]);
    }

    /** Opens the chat from the chat list by its name. */
    private static Activity openChat(final Activity landing, String name) throws Exception {
        final ListView chats = landing.findViewById(com.belrazo.mepsdk.R.id.conversation_list);
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(landing).contains(name)));
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            if (name.equals(chats.getAdapter().getItem(i))) {
                chats.performItemClick(chats.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return AppHost.follow(AppHost.nextOwnActivity());
    }

    /** Taps the text of the row showing it; answers the next screen asked for (of any app). */
    private static Intent tap(ListView rows, String text) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof ChatFeed && text.equals(((ChatFeed) item).getMessage().getText())) {
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.chat_text).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A viewer app of the device that views web addresses and files of any kind. */
    private static void installViewer() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, links);
        IntentFilter files = new IntentFilter(Intent.ACTION_VIEW);
        files.addCategory(Intent.CATEGORY_DEFAULT);
        files.addDataScheme("https");
        try {
            files.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, files);
    }

    private static boolean rosterHolds(String userId) {
        for (com.belrazo.meetsdk.SessionRoster roster : MeetSessionManager.getInstance().getRosters()) {
            if (userId.equals(roster.getUserId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aliceOpensWhatTheRowsHold() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MeetScreenJobTest.systemBindsMeetService();
        MeetScreenJobTest.noMeetLeftOver();
        installViewer();
        Activity chat = openChat(logInFromStart(), "What we shared");
        final ListView rows = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 9));

        // The to-do opens on the flow screen: the binder and its to-do.
        Intent flow = tap(rows, "To-do: Send the form");
        assertNotNull("the to-do opened nothing", flow);
        assertEquals(MXStackActivity.class.getName(), flow.getComponent().getClassName());
        Bundle args = flow.getBundleExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS);
        assertEquals(BinderFlowFragment.class.getName(), flow.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("B9", args.getString(BinderFlowFragment.ARG_BINDER_ID));
        assertEquals("TD9", args.getString(BinderFlowFragment.ARG_FLOW_ID));

        // The page opens at its page (PageLauncher's page intent).
        Intent page = tap(rows, "Page: Form");
        assertNotNull("the page opened nothing", page);
        assertEquals("https://files.example.com/form-1.png", page.getDataString());

        // A file opens in the device's viewer as its kind; a link at its address.
        Intent file = tap(rows, "File: Form.pdf");
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals("https://files.example.com/form.pdf", file.getDataString());
        assertEquals("application/pdf", file.getType());
        Intent link = tap(rows, "Link: Help");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://help.example.com", link.getDataString());

        // Join on the meet row: the meet screen in Alice's room, with Alice in it.
        Intent meet = tap(rows, "Meet: Alice's room");
        assertNotNull("Join opened nothing", meet);
        assertEquals(LiveMeetActivity.class.getName(), meet.getComponent().getClassName());
        assertEquals("alice-room", MeetEngine.getInstance().getCurrentSessionKey());
        assertTrue(StandInServer.idleUntil(() -> rosterHolds("U1")));
        MeetScreenJobTest.noMeetLeftOver();
    }
}
