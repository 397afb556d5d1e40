package com.belrazo.mepwl.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.meet.MeetScreenJobTest;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.belrazo.mepsdk.helper.DeepLinkHandler;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Joining a meet by a link copied to the clipboard, from the app's start: the app offers to join
 * when it comes back to the front; the meet's details show, and Join enters it, where the audio
 * is joined from the screen's controls and the screen minimizes to a floating window once the user
 * lets the app draw over others. An unknown link says the meet was canceled; an unknown key joined
 * through the SDK opens no room.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinByLinkJobTest extends OnStandInServer.AliceLoggedIn {

    /**
     * Each test is a fresh start of the app, as a new process would be: the link handler made by
     * an earlier test listens to that test's app, so it is dropped.
     */
    @org.junit.Before
    public void freshLinkHandler() throws Exception {
        java.lang.reflect.Field instance = com.belrazo.mepsdk.helper.DeepLinkHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MeetScreenJobTest.noMeetLeftOver();
    }

    /** The user copies the link elsewhere and comes back to the app; it offers to join: Join. */
    static void copyLinkAndReturn(Activity home, String key) {
        String link = "https://" + ChatClientDelegateImpl.getInstance().getBaseDomain() + "/meet?action=join&sessioncode=" + key;
        android.app.Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(home);
        system.callActivityOnStop(home);
        shadowOf(Looper.getMainLooper()).idle();
        ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
        system.callActivityOnRestart(home);
        system.callActivityOnStart(home);
        system.callActivityOnResume(home);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no offer to join", offer);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The link copied and the app back: the link is resolved on a screen of its own, which hands on to the meet's details. */
    public static Activity meetInfoByLink(Activity home, String key) throws Exception {
        copyLinkAndReturn(home, key);
        Activity shown = AppHost.follow(awaitNext());
        Activity info = shown instanceof HandleJoinMeetActivity ? AppHost.follow(awaitNext()) : shown;
        assertTrue(info.getClass().getName(), info instanceof MeetInfoActivity);
        return info;
    }

    @Test
    public void bobsMeetLinkShowsItsDetailsAndJoins() throws Exception {
        final Activity info = meetInfoByLink(MeetScreenJobTest.home(), "bob-room");
        assertTrue(AppHost.visibleTexts(info).toString(), StandInServer.idleUntil(() ->
                AppHost.visibleTexts(info).contains("Bob's room") && AppHost.visibleTexts(info).contains("bob-room")));
        assertEquals(1, java.util.Collections.frequency(AppHost.visibleTexts(info), info.getString(com.belrazo.mepsdk.R.string.Meeting_Details)));
        info.findViewById(com.belrazo.mepsdk.R.id.btn_meet_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Activity meet = AppHost.follow(awaitNext());
        assertTrue(meet instanceof LiveMeetActivity);
        assertEquals("bob-room", MeetEngine.getInstance().getCurrentSessionKey());

        // She passes on the audio prompt: the screen's controls offer internet audio, which joins it.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        String internet = meet.getString(com.belrazo.common.framework.R.string.Call_using_Internet_Audio);
        MeetScreenJobTest.withText(meet.getWindow().getDecorView(), internet).performClick();
        assertTrue(StandInServer.idleUntil(() -> MeetSessionManager.getInstance().hasAudioConnected()));

        // Minimize: the app may not draw over others yet, so it asks for that, and the screen stays.
        meet.findViewById(com.belrazo.common.framework.R.id.btn_switch_to_floating).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(meet).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertFalse(meet.isFinishing());
        // The user lets it: the screen closes and the meet goes on in a floating window; a tap on it opens
        // the screen again.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(meet).receiveResult(ask.intent, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(meet.isFinishing());
        android.app.Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(meet);
        system.callActivityOnStop(meet);
        system.callActivityOnDestroy(meet);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(meet.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        View floating = MeetScreenJobTest.withText(windows.getViews().get(windows.getViews().size() - 1),
                meet.getString(com.belrazo.common.framework.R.string.Meet_In_Progress));
        assertNotNull("no floating window", floating);
        floating.performClick();
        assertTrue(AppHost.follow(awaitNext()) instanceof LiveMeetActivity);
        assertEquals(null, floating.getParent());
        MeetEngine.getInstance().getCurrentSession().leave(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backLeavesTheMeetsDetails() throws Exception {
        final Activity info = meetInfoByLink(MeetScreenJobTest.home(), "bob-room");
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(info).contains("bob-room")));
        info.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.isFinishing());
    }

    @Test
    public void anUnknownKeyJoinedThroughTheSdkOpensNoRoom() throws Exception {
        Activity home = MeetScreenJobTest.home();
        DeepLinkHandler.getInstance().handleMeetUri(home, Uri.parse("https://"
                + ChatClientDelegateImpl.getInstance().getBaseDomain() + "/meet?action=join&sessioncode=kz-4471-nope"), null, null);
        final String failed = home.getString(com.belrazo.mepsdk.R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        assertTrue(StandInServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && dialogShows(ShadowDialog.getLatestDialog(), failed)));
        assertEquals(null, MeetEngine.getInstance().getCurrentSessionKey());
        assertEquals(null, AppHost.nextOwnActivity());
    }

    @Test
    public void anUnknownLinkSaysTheMeetWasCanceled() throws Exception {
        Activity home = MeetScreenJobTest.home();
        copyLinkAndReturn(home, "no-such-room");
        final Activity resolving = AppHost.follow(AppHost.nextOwnActivity());
        final String canceled = resolving.getString(com.belrazo.mepwl.R.string.The_meeting_has_been_canceled);
        assertTrue(StandInServer.idleUntil(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && dialogShows(d, canceled);
        }));
    }

    @Test
    public void loggedOutSheJoinsAsAGuest() throws Exception {
        StandInServer.unlink();
        MeetScreenJobTest.systemBindsMeetService();
        while (AppHost.nextOwnActivity() != null) {
        }
        final Activity info = meetInfoByLink(AppHost.launch(), "bob-room");
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(info).contains("bob-room")));
        info.findViewById(com.belrazo.mepsdk.R.id.btn_meet_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity name = AppHost.follow(AppHost.nextOwnActivity());
        assertTrue(name.getClass().getName(), name instanceof com.belrazo.mepwl.anonymous.AnonymousEnterNameActivity);
        assertTrue(AppHost.visibleTexts(name).contains("Bob's room"));

        // An empty name is ignored.
        name.findViewById(com.belrazo.mepwl.R.id.btn_anonymous_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, AppHost.nextOwnActivity());

        ((android.widget.EditText) name.findViewById(com.belrazo.mepwl.R.id.et_anonymous_name)).setText("Carol Guest");
        name.findViewById(com.belrazo.mepwl.R.id.btn_anonymous_join).performClick();
        Activity meet = AppHost.follow(awaitNext());
        assertTrue(meet instanceof LiveMeetActivity);
        assertEquals("bob-room", MeetEngine.getInstance().getCurrentSessionKey());
        assertTrue(name.isFinishing());
        MeetEngine.getInstance().getCurrentSession().leave(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean dialogShows(android.app.Dialog dialog, String text) {
        return MeetScreenJobTest.withText(dialog.getWindow().getDecorView(), text) != null;
    }

    /** The next screen the app asks for, once it does. */
    public static android.content.Intent awaitNext() throws Exception {
        final android.content.Intent[] next = new android.content.Intent[1];
        assertTrue("no next screen", StandInServer.idleUntil(() -> (next[0] = AppHost.nextOwnActivity()) != null));
        return next[0];
    }
}
