package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.common.framework.R;
import com.belrazo.binder.ui.util.MeetIdFormatter;
import com.belrazo.host.AppHost;
import com.belrazo.host.OtherDevice;
import com.belrazo.mepsdk.calendar.CallNowJobTest;
import com.belrazo.mepwl.meet.JoinByLinkJobTest;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.belrazo.meetsdk.recording.RecordingProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The meet screen from the app's start: Alice starts a voice meet on the Meetings tab, then joins
 * the audio, mutes and unmutes, turns video on, locks the meet, invites Bob (the server rings his
 * device), chats, copies the link (by which Bob joins), records and ends the meet; the server marks
 * the meet running until it ends. End and Save keeps the recording in a chat. A call from Bob's
 * profile rings his device too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetScreenJobTest extends OnStandInServer.AliceLoggedIn {

    public static Activity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        systemBindsMeetService();
        noMeetLeftOver();
        while (AppHost.nextOwnActivity() != null) {
        }
        Activity home = AppHost.launch();
        assertTrue(home.getClass().getName(), home.getClass().getName().endsWith(".MainActivity"));
        return home;
    }

    /** A fresh device is in no meet: one an earlier test of this process left open is left. */
    public static void noMeetLeftOver() {
        com.belrazo.sdk.meet.model.MeetSession left = MeetEngine.getInstance().getCurrentSession();
        if (left != null) {
            left.leave(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        com.belrazo.binder.ui.call.session.CallManager.getInstance().setSession(null);
    }

    /** The system's part of binding the meet's service. */
    public static void systemBindsMeetService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, MeetService.class),
                org.robolectric.Robolectric.setupService(MeetService.class).onBind(null));
    }

    /** Picks the item of the dialog's list that shows the text. */
    public static void pick(AlertDialog dialog, String text) {
        clickItem(dialog.getListView(), text);
    }

    /** Clicks the item of the list that shows the text. */
    public static void clickItem(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " is not offered");
    }

    public static void more(Activity meet, String text) {
        meet.findViewById(R.id.btn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), text);
    }

    private static String myId() {
        return com.belrazo.binder.core.SdkProvider.getBinderSdk().getUserId();
    }

    @org.junit.After
    public void noPushService() {
        com.belrazo.stubserver.Pushes.setGateway(null);
    }

    /** Meetings tab, its "+" and Voice meet: the meet screen of a new server meet Alice hosts. */
    public static Activity voiceMeet(Activity home) throws Exception {
        TabLayout tabs = home.findViewById(com.belrazo.mepsdk.R.id.bottom_tabs);
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        home.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clickMenuItem(com.belrazo.mepsdk.R.id.menu_calendar_plus);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no add menu", popup);
        clickItem(AppHost.findList(popup.getContentView()), home.getString(com.belrazo.mepsdk.R.string.Voice_Meet));
        Activity meet = AppHost.follow(JoinByLinkJobTest.awaitNext());
        assertTrue(meet instanceof LiveMeetActivity);
        assertNotNull(MeetEngine.getInstance().getCurrentSessionKey());
        return meet;
    }

    /** Invites Bob through the invite screen the meet opens. */
    private static void inviteBob(Activity meet) throws Exception {
        more(meet, meet.getString(R.string.Invite));
        final Activity invite = AppHost.follow(AppHost.nextOwnActivity());
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(invite).contains("Bob Baker")));
        clickItem(AppHost.findList(invite.getWindow().getDecorView()), "Bob Baker");
        invite.findViewById(com.belrazo.mepsdk.R.id.action_view_add).performClick();
        assertTrue(StandInServer.idleUntil(() -> rosterHolds("U2", RoomUser.Status.WAIT_FOR_RESPONSE)));
    }

    /** The server's record of the meet of that key. */
    public static com.google.gson.JsonObject serverMeet(String key) {
        return serverBinder("session_key", key);
    }

    /** The server's record of the binder whose property holds the value. */
    private static com.google.gson.JsonObject serverBinder(String property, String value) {
        for (com.google.gson.JsonObject b : server.state().binderRecords()) {
            if (b.has(property) && value.equals(b.get(property).getAsString())) {
                return b;
            }
        }
        throw new AssertionError("no binder with " + property + " " + value + " on the server");
    }

    @Test
    public void voiceMeetFromTheMeetingsTab() throws Exception {
        final java.util.Map<String, java.util.Map<String, String>> rings = new java.util.concurrent.ConcurrentHashMap<>();
        com.belrazo.stubserver.Pushes.setGateway((token, data) -> rings.put(token, data));
        OtherDevice bob = CallNowJobTest.device("bob@example.com", "bob-device");
        final Activity meet = voiceMeet(home());
        final String key = MeetEngine.getInstance().getCurrentSessionKey();
        // A meet of the server: its number is the title. The server marks it running.
        assertTrue(AppHost.visibleTexts(meet).toString(), AppHost.visibleTexts(meet).contains(MeetIdFormatter.format(key)));
        assertTrue(StandInServer.idleUntil(() -> serverMeet(key).has("started_time")));

        // The screen asks how to join the audio: over the internet.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), meet.getString(R.string.Call_using_Internet_Audio));
        final View audio = meet.findViewById(R.id.btn_voice);
        assertTrue(StandInServer.idleUntil(() -> "unmuted".equals(audio.getContentDescription())));
        // The participant controls show, both whole below the top bar.
        View bar = meet.findViewById(R.id.action_bar_header);
        for (int control : new int[]{R.id.btn_call_using_internet, R.id.btn_dial_in}) {
            int[] at = new int[2];
            meet.findViewById(control).getLocationInWindow(at);
            assertTrue(meet.findViewById(control).isShown() && at[1] >= bar.getBottom());
        }
        AppHost.saveScreen(meet, new File("target/meet-controls.png"));

        // Participants: Alice, joined.
        more(meet, meet.getString(R.string.Participants));
        Activity participants = AppHost.follow(AppHost.nextOwnActivity());
        assertTrue(AppHost.visibleTexts(participants).toString(),
                AppHost.visibleTexts(participants).contains("Alice Archer (joined)"));
        participants.finish();

        audio.performClick();
        assertTrue(StandInServer.idleUntil(() -> "muted".equals(audio.getContentDescription())));
        assertTrue(MeetEngine.getInstance().isMuted(myId()));
        audio.performClick();
        assertTrue(StandInServer.idleUntil(() -> "unmuted".equals(audio.getContentDescription())));
        assertFalse(MeetEngine.getInstance().isMuted(myId()));

        meet.findViewById(R.id.btn_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MeetEngine.getInstance().isVideoOn(myId()));
        assertTrue(MeetSessionManager.getInstance().isMyVideoOn());

        more(meet, meet.getString(R.string.Lock_meet_access));
        assertTrue(StandInServer.idleUntil(() -> meet.findViewById(R.id.iv_lock_indication).getVisibility() == View.VISIBLE));
        assertTrue(MeetEngine.getInstance().isLocked());

        inviteBob(meet);
        assertTrue("Bob is not rung", StandInServer.idleUntil(() -> rings.containsKey("bob-device")));
        assertEquals(key, rings.get("bob-device").get("session_key"));

        // Live chat: a line sent shows in the panel.
        meet.findViewById(R.id.btn_livechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) meet.findViewById(R.id.et_livechat)).setText("Hello from the meet");
        meet.findViewById(R.id.btn_livechat_send).performClick();
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(meet).contains("Alice Archer: Hello from the meet")));
        meet.findViewById(R.id.btn_livechat_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        more(meet, meet.getString(R.string.Copy_Meet_Link));
        ClipboardManager clipboard = (ClipboardManager) meet.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link.endsWith("sessioncode=" + key));
        // Bob opens the link: the server knows the meet, and he joins it.
        com.google.gson.JsonObject asked = new com.google.gson.JsonObject();
        asked.addProperty("meet_key", android.net.Uri.parse(link).getQueryParameter("sessioncode"));
        assertTrue(bob.request("CHECK_PERSONAL_ROOM", null, asked).toString().contains(rings.get("bob-device").get("board_id")));
        MeetEngine.getInstance().join(key, "U2");
        assertTrue(StandInServer.idleUntil(() -> rosterHolds("U2", RoomUser.Status.JOINED)));
        bob.close();

        more(meet, meet.getString(R.string.Start_Record));
        assertTrue(StandInServer.idleUntil(() -> meet.findViewById(R.id.iv_rec_indication).getVisibility() == View.VISIBLE));
        // The video panel hides the bars; a tap on it shows them.
        ((android.view.ViewGroup) meet.findViewById(R.id.video_container)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The top bar's recording and lock indicators each show their word.
        assertTrue(AppHost.visibleTexts(meet).containsAll(java.util.Arrays.asList(
                meet.getString(R.string.Meet_state_recording), meet.getString(R.string.Meet_state_locked))));
        AppHost.saveScreen(meet, new File("target/meet-screen.png"));
        more(meet, meet.getString(R.string.stop_record));
        assertEquals(RecordingProvider.State.STOPPED, MeetEngine.getInstance().getRecordingState());

        meet.findViewById(R.id.btn_end_meet).performClick();
        assertTrue(StandInServer.idleUntil(meet::isFinishing));
        assertFalse(MeetEngine.getInstance().hasRoom(key));
        assertEquals(null, MeetEngine.getInstance().getCurrentSessionKey());
        assertTrue(StandInServer.idleUntil(() -> serverMeet(key).has("is_ended")));
    }

    /** End and Save lists the chats, not the meet; the pick ends the meet, and the chat keeps its recording as a file. */
    @Test
    public void endAndSaveKeepsTheRecordingInAChat() throws Exception {
        final Activity meet = voiceMeet(home());
        final String key = MeetEngine.getInstance().getCurrentSessionKey();
        ShadowDialog.getLatestDialog().cancel();
        more(meet, meet.getString(R.string.Start_Record));
        assertTrue(StandInServer.idleUntil(() -> meet.findViewById(R.id.iv_rec_indication).getVisibility() == View.VISIBLE));

        meet.findViewById(R.id.btn_end_meet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Button save = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(meet.getString(R.string.End_and_Save), save.getText().toString());
        save.performClick();
        final Activity picker = AppHost.follow(JoinByLinkJobTest.awaitNext());
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(picker).contains("Alice and Bob")));
        // Of the meets so named (earlier tests' too), all but this one are offered.
        final String name = serverMeet(key).get("name").getAsString();
        assertEquals(server.state().binderRecords().stream().filter(b -> b.has("name") && name.equals(b.get("name").getAsString())).count() - 1,
                java.util.Collections.frequency(AppHost.visibleTexts(picker), name));
        clickItem(AppHost.findList(picker.getWindow().getDecorView()), "Alice and Bob");
        // The meet ends, and the chat holds the recording the engine names as a file; the picker closes.
        assertTrue(StandInServer.idleUntil(() -> meet.isFinishing() && picker.isFinishing() && serverBinder("name",
                "Alice and Bob").get("_files").toString().contains("\"name\":\"" + key + "-recording\"")));
        assertFalse(MeetEngine.getInstance().hasRoom(key));
    }

    /**
     * Alice's "+" meet with Bob invited: his Meetings tab offers Join while it runs, which puts him
     * in its room; then a guest comes in by its link. Each sees the others by name.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h1600dp")
    public void bobAndAGuestSeeEachParticipantByName() throws Exception {
        Activity meet = voiceMeet(home());
        String key = MeetEngine.getInstance().getCurrentSessionKey();
        ShadowDialog.getLatestDialog().cancel();
        inviteBob(meet);

        otherDevice();
        final Activity bob = AppHost.logInFromStart("bob@example.com");
        ((TabLayout) bob.findViewById(com.belrazo.mepsdk.R.id.bottom_tabs)).getTabAt(2).select();
        final String join = bob.getString(com.belrazo.mepsdk.R.string.Join);
        assertTrue(StandInServer.idleUntil(() -> withText(bob.findViewById(com.belrazo.mepsdk.R.id.meetings_list), join) != null));
        withText(bob.findViewById(com.belrazo.mepsdk.R.id.meetings_list), join).performClick();
        Activity bobsMeet = AppHost.follow(JoinByLinkJobTest.awaitNext());
        assertEquals(key, MeetEngine.getInstance().getCurrentSessionKey());
        assertTrue(participants(bobsMeet).containsAll(java.util.Arrays.asList("Alice Archer (joined)", "Bob Baker (joined)")));

        otherDevice();
        StandInServer.unlink();
        final Activity info = JoinByLinkJobTest.meetInfoByLink(AppHost.launch(), key);
        assertTrue(StandInServer.idleUntil(() -> info.findViewById(com.belrazo.mepsdk.R.id.btn_meet_join).isShown()));
        info.findViewById(com.belrazo.mepsdk.R.id.btn_meet_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity name = AppHost.follow(AppHost.nextOwnActivity());
        ((EditText) name.findViewById(com.belrazo.mepwl.R.id.et_anonymous_name)).setText("Dana Guest");
        name.findViewById(com.belrazo.mepwl.R.id.btn_anonymous_join).performClick();
        assertTrue(participants(AppHost.follow(JoinByLinkJobTest.awaitNext())).containsAll(java.util.Arrays.asList(
                "Alice Archer (joined)", "Bob Baker (joined)", "Dana Guest (joined)")));
        MeetEngine.getInstance().getCurrentSession().leave(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app goes on as another person's device, as a new process would: its engine is in none of
     * the rooms the earlier device is in, which go on.
     */
    public static void otherDevice() {
        org.robolectric.util.ReflectionHelpers.setField(MeetEngine.getInstance(), "current", null);
    }

    /** The texts of the meet's Participants screen (More, Participants). */
    private static java.util.List<String> participants(Activity meet) throws Exception {
        assertTrue(meet instanceof LiveMeetActivity);
        more(meet, meet.getString(R.string.Participants));
        Activity participants = AppHost.follow(AppHost.nextOwnActivity());
        participants.finish();
        return AppHost.visibleTexts(participants);
    }

    @Test
    public void callBobFromHisProfile() throws Exception {
        final java.util.Map<String, java.util.Map<String, String>> rings = new java.util.concurrent.ConcurrentHashMap<>();
        com.belrazo.stubserver.Pushes.setGateway((token, data) -> rings.put(token, data));
        OtherDevice bob = CallNowJobTest.device("bob@example.com", "bob-device");
        final Activity home = home();
        TabLayout tabs = home.findViewById(com.belrazo.mepsdk.R.id.bottom_tabs);
        tabs.getTabAt(1).select();
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(home).contains("Bob Baker")));
        View row = withText(home.getWindow().getDecorView(), "Bob Baker");
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Activity profile = AppHost.follow(AppHost.nextOwnActivity());
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(profile).contains("Bob Baker")));
        profile.findViewById(com.belrazo.mepsdk.R.id.profile_detail_misc_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final Activity meet = AppHost.follow(JoinByLinkJobTest.awaitNext());
        assertTrue(meet instanceof LiveMeetActivity);
        assertTrue(AppHost.visibleTexts(meet).toString(), StandInServer.idleUntil(() -> AppHost.visibleTexts(meet).contains("Bob Baker")
                && AppHost.visibleTexts(meet).contains(meet.getString(R.string.Ringing))));
        assertTrue(rosterHolds("U2", RoomUser.Status.WAIT_FOR_RESPONSE));
        // The server rings Bob's device into the call's meet.
        assertTrue("Bob is not rung", StandInServer.idleUntil(() -> rings.containsKey("bob-device")));
        assertEquals(MeetEngine.getInstance().getCurrentSessionKey(), rings.get("bob-device").get("session_key"));
        bob.close();

        // Alice hangs up before Bob answers: the call ends and the screen closes.
        meet.findViewById(R.id.btn_end_meet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInServer.idleUntil(meet::isFinishing));
    }

    public static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean rosterHolds(String userId, RoomUser.Status status) {
        for (com.belrazo.meetsdk.SessionRoster roster : MeetSessionManager.getInstance().getRosters()) {
            if (userId.equals(roster.getUserId()) && ((RoomUser) roster).getStatus() == status) {
                return true;
            }
        }
        return false;
    }
}
