package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.interactor.BinderApi4Impl;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetScreenJobTest;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.SecondClient;
import com.belrazo.host.StandInServer;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.belrazo.mepsdk.R;
import com.belrazo.mepwl.meet.JoinByLinkJobTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * From the app's start: Alice schedules "Plan review" tomorrow with Bob on the Meetings
 * tab, the list shows it under its day at once; a meet without a topic is refused with the
 * server's message; the details list Bob as a participant; Alice edits the time and the server
 * and her list follow; Bob's list offers Accept / Decline, and his decline reaches the server. A
 * meet Alice starts with Start offers Bob Join. Only a meet's host is offered its Start, Edit and Delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ScheduleMeetJobTest extends OnStandInServer {

    @Test
    public void scheduleEditAndDeclineFromTheMeetingsTab() throws Exception {
        final Activity alice = logInFromStart("alice@example.com");
        openMeetingsTab(alice);

        // Schedule "Plan review" tomorrow 10:00-11:00 with Bob, picked in the participant picker.
        AppCompatActivity schedule = openScheduleScreen(alice);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((TextView) schedule.findViewById(R.id.et_meet_topic)).setText("Plan review");
        pickDate(schedule, R.id.tv_start_date, tomorrow);
        pickTime(schedule, R.id.tv_start_time, 10, 0);
        pickDate(schedule, R.id.tv_end_date, tomorrow);
        pickTime(schedule, R.id.tv_end_time, 11, 0);
        inviteBob(schedule);
        schedule.findViewById(R.id.btn_schedule).performClick();
        assertTrue("the schedule screen does not close", StandInServer.idleUntil(schedule::isFinishing));
        assertTrue(serverMeet("Plan review").getAsJsonArray("_members").toString().contains("\"U2\""));

        // At once on the list, under tomorrow's header.
        final String day = DateUtils.formatDateTime(alice, startOfDay(tomorrow),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
        assertTrue("the meet is not listed", StandInServer.idleUntil(() -> listed(alice).contains("Plan review")));
        List<String> texts = listed(alice);
        assertTrue(texts.toString(), texts.indexOf(day) >= 0 && texts.indexOf(day) < texts.indexOf("Plan review"));
        assertTrue(texts.toString(), texts.contains(alice.getString(R.string.Hosted_by, "Alice Archer")));

        // A second meet without a topic is refused with the server's message.
        final AppCompatActivity untitled = openScheduleScreen(alice);
        untitled.findViewById(R.id.btn_schedule).performClick();
        assertTrue("no error shown", StandInServer.idleUntil(() -> messageOf(ShadowDialog.getLatestDialog()).equals("missing name")));
        assertFalse(untitled.isFinishing());
        untitled.finish();

        // The details (from the list) name Bob among the participants.
        click(find(alice.findViewById(R.id.meetings_list), "Plan review"));
        final Activity details = AppHost.follow(AppHost.nextOwnActivity());
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(details).contains("Plan review")));
        details.findViewById(R.id.btn_meet_participants).performClick();
        final Activity participants = AppHost.follow(AppHost.nextOwnActivity());
        assertTrue(AppHost.visibleTexts(participants).toString(), AppHost.visibleTexts(participants).contains("Bob Baker"));
        participants.finish();

        // Edit: the screen loads the meet; a new topic and time go to the server, the list moves the
        // row and the details, back in front, show the new topic.
        details.findViewById(R.id.btn_meet_edit).performClick();
        final AppCompatActivity edit = (AppCompatActivity) AppHost.follow(AppHost.nextOwnActivity());
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(details);
        system.callActivityOnStop(details);
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(edit).contains("Plan review")));
        ((TextView) edit.findViewById(R.id.et_meet_topic)).setText("Plan review 2");
        pickTime(edit, R.id.tv_start_time, 14, 0);
        pickTime(edit, R.id.tv_end_time, 15, 30);
        edit.findViewById(R.id.btn_schedule).performClick();
        assertTrue("the edit screen does not close", StandInServer.idleUntil(edit::isFinishing));
        system.callActivityOnRestart(details);
        system.callActivityOnStart(details);
        system.callActivityOnResume(details);
        assertTrue(AppHost.visibleTexts(details).toString(), StandInServer.idleUntil(
                () -> AppHost.visibleTexts(details).contains("Plan review 2")));
        Calendar newStart = (Calendar) tomorrow.clone();
        newStart.set(Calendar.HOUR_OF_DAY, 14);
        newStart.set(Calendar.MINUTE, 0);
        newStart.set(Calendar.SECOND, 0);
        newStart.set(Calendar.MILLISECOND, 0);
        assertEquals(newStart.getTimeInMillis(), serverMeet("Plan review 2").get("start_time").getAsLong());
        final String shown = DateUtils.formatDateTime(alice, newStart.getTimeInMillis(), 65);
        assertTrue("the list does not follow", StandInServer.idleUntil(() -> listed(alice).contains(shown)));
        details.finish();

        // Bob's list offers Accept / Decline; Decline takes him out of the meet on the server.
        final Activity bob = logInFromStart("bob@example.com");
        openMeetingsTab(bob);
        assertTrue(StandInServer.idleUntil(() -> listed(bob).contains("Plan review 2")));
        List<String> bobTexts = listed(bob);
        assertTrue(bobTexts.toString(), bobTexts.contains(bob.getString(R.string.Accept)));
        click(find(bob.findViewById(R.id.meetings_list), bob.getString(R.string.Decline)));
        assertTrue("decline does not reach the server", StandInServer.idleUntil(
                () -> !serverMeet("Plan review 2").getAsJsonArray("_members").toString().contains("\"U2\"")));
        assertTrue(StandInServer.idleUntil(() -> !listed(bob).contains("Plan review 2")));
    }

    /** An invitation accepted in the list (ACCEPT_BINDER): Bob stays in the meet, no longer pending. */
    @Test
    public void bobAcceptsAnInvitationInHisList() throws Exception {
        scheduleAs("alice@example.com", "Budget check", tomorrowAt(9), tomorrowAt(10), "bob@example.com");
        final Activity bob = logInFromStart("bob@example.com");
        openMeetingsTab(bob);
        final String accept = bob.getString(R.string.Accept);
        assertTrue(StandInServer.idleUntil(() -> listed(bob).contains("Budget check") && listed(bob).contains(accept)));
        click(find(bob.findViewById(R.id.meetings_list), accept));
        assertTrue("accept does not reach the server", StandInServer.idleUntil(
                () -> !serverMeet("Budget check").getAsJsonArray("_pending").toString().contains("\"U2\"")));
        assertTrue(StandInServer.idleUntil(() -> !listed(bob).contains(accept)));
        assertTrue(listed(bob).contains("Budget check"));
        assertTrue(serverMeet("Budget check").getAsJsonArray("_members").toString().contains("\"U2\""));
    }

    /** An edit that ends before it starts is refused on the screen; the server keeps the meet's times. */
    @Test
    public void anEditEndingBeforeItStartsIsRefused() throws Exception {
        scheduleAs("alice@example.com", "Retro", tomorrowAt(16), tomorrowAt(17), null);
        final Activity alice = logInFromStart("alice@example.com");
        openMeetingsTab(alice);
        assertTrue(StandInServer.idleUntil(() -> listed(alice).contains("Retro")));
        click(find(alice.findViewById(R.id.meetings_list), "Retro"));
        final Activity details = AppHost.follow(AppHost.nextOwnActivity());
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(details).contains("Retro")));
        details.findViewById(R.id.btn_meet_edit).performClick();
        final AppCompatActivity edit = (AppCompatActivity) AppHost.follow(AppHost.nextOwnActivity());
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(edit).contains("Retro")));
        pickTime(edit, R.id.tv_end_time, 15, 0);
        edit.findViewById(R.id.btn_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(edit.getString(R.string.Meet_time_is_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(tomorrowAt(17), serverMeet("Retro").get("end_time").getAsLong());
    }

    /**
     * Bob joining Alice's scheduled meet by its key before she starts it neither hosts its room nor
     * starts it. Alice starts it with Start: she hosts it, the server marks it running, so Bob's list
     * offers Join, which puts him in its room.
     */
    @Test
    public void bobJoinsTheMeetAliceStarted() throws Exception {
        scheduleAs("alice@example.com", "Kickoff", tomorrowAt(9), tomorrowAt(10), "bob@example.com");
        StandInServer.unlink();
        StandInServer.logIn("bob@example.com", "Passw0rd!");
        com.belrazo.mepsdk.MEPClient.joinMeet(serverMeet("Kickoff").get("session_key").getAsString(), null);
        assertTrue(StandInServer.idleUntil(() -> MeetEngine.getInstance().getCurrentSessionKey() != null));
        assertFalse(MeetEngine.getInstance().isHost());
        MeetScreenJobTest.otherDevice();
        StandInServer.unlink();
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        final Activity alice = MeetScreenJobTest.home();
        openMeetingsTab(alice);
        final String start = alice.getString(R.string.Start);
        assertTrue(StandInServer.idleUntil(() -> inRow(alice, "Kickoff", start) != null));
        assertFalse(serverMeet("Kickoff").has("started_time"));
        click(inRow(alice, "Kickoff", start));
        assertTrue(AppHost.follow(JoinByLinkJobTest.awaitNext()) instanceof LiveMeetActivity);
        assertTrue(MeetEngine.getInstance().isHost());
        assertTrue(StandInServer.idleUntil(() -> serverMeet("Kickoff").has("started_time")));

        MeetScreenJobTest.otherDevice();
        final Activity bob = logInFromStart("bob@example.com");
        openMeetingsTab(bob);
        final String join = bob.getString(R.string.Join);
        assertTrue(StandInServer.idleUntil(() -> inRow(bob, "Kickoff", join) != null));
        click(inRow(bob, "Kickoff", join));
        assertTrue(AppHost.follow(JoinByLinkJobTest.awaitNext()) instanceof LiveMeetActivity);
        assertEquals(serverMeet("Kickoff").get("session_key").getAsString(), MeetEngine.getInstance().getCurrentSessionKey());
        assertEquals(RoomUser.Status.JOINED, MeetSessionManager.getInstance().getMyRoster().getStatus());
        MeetEngine.getInstance().getCurrentSession().leave(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Bob's meet: Alice's details offer no Start, Edit or Delete, and the server refuses her rename
     * and delete; Bob's offer them before his start and rename it; his ended meet's row reads when it
     * started and ended, and it offers Delete alone, which deletes it.
     */
    @Test
    public void onlyTheHostStartsEditsAndDeletesHisMeet() throws Exception {
        scheduleAs("bob@example.com", "Vendor sync", tomorrowAt(9), tomorrowAt(10), "alice@example.com");
        final String id = serverMeet("Vendor sync").get("id").getAsString();
        final Activity alice = logInFromStart("alice@example.com");
        assertEquals("", hostActions(details(alice, "Vendor sync")));
        try (SecondClient aliceElsewhere = new SecondClient(server, "alice@example.com", "Passw0rd!")) {
            JsonObject rename = new JsonObject();
            rename.addProperty("name", "Moved by Alice");
            assertEquals(403, aliceElsewhere.request("UPDATE_BINDER", id, rename, false).get("error_code").getAsInt());
            assertEquals(403, aliceElsewhere.request("DELETE_BINDER", null, id, new JsonObject(), false).get("error_code").getAsInt());
        }
        assertEquals("Vendor sync", server.state().binderName(id));

        final Activity bob = logInFromStart("bob@example.com");
        Activity details = details(bob, "Vendor sync");
        assertEquals("Start Edit Delete", hostActions(details));
        details.findViewById(R.id.btn_meet_edit).performClick();
        final AppCompatActivity edit = (AppCompatActivity) AppHost.follow(AppHost.nextOwnActivity());
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(edit).contains("Vendor sync")));
        ((TextView) edit.findViewById(R.id.et_meet_topic)).setText("Vendor sync moved");
        edit.findViewById(R.id.btn_schedule).performClick();
        assertTrue(StandInServer.idleUntil(() -> "Vendor sync moved".equals(server.state().binderName(id))));
        details.finish();

        // Bob starts and ends it from his other device: its row reads its real start and end.
        startAndEnd("bob@example.com", "Vendor sync moved");
        JsonObject ended = serverMeet("Vendor sync moved");
        assertTrue(ended.get("started_time").getAsLong() <= ended.get("ended_time").getAsLong());
        final String start = DateUtils.formatDateTime(bob, ended.get("started_time").getAsLong(), 65);
        final String end = "-" + DateUtils.formatDateTime(bob, ended.get("ended_time").getAsLong(), 65);
        openMeetingsTab(bob);
        assertTrue(StandInServer.idleUntil(() -> inRow(bob, "Vendor sync moved", start) != null
                && inRow(bob, "Vendor sync moved", end) != null));
        // Ended, it offers Delete alone.
        details = details(bob, "Vendor sync moved");
        assertEquals("Delete", hostActions(details));
        details.findViewById(R.id.btn_meet_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInServer.idleUntil(() -> server.state().binderName(id) == null));
    }

    /** Bob's ended meet, tapped in his chat list, runs again: he hosts it, and Alice's Meetings tab offers Join. */
    @Test
    public void anEndedMeetOpenedAgainRunsAgain() throws Exception {
        scheduleAs("bob@example.com", "Pottery fair", tomorrowAt(11), tomorrowAt(12), "alice@example.com");
        startAndEnd("bob@example.com", "Pottery fair");
        MeetScreenJobTest.otherDevice();
        MeetScreenJobTest.systemBindsMeetService();
        final Activity bob = logInFromStart("bob@example.com");
        assertTrue(StandInServer.idleUntil(() -> find(bob.findViewById(R.id.conversation_list), "Pottery fair") != null));
        click(find(bob.findViewById(R.id.conversation_list), "Pottery fair"));
        assertTrue(AppHost.follow(JoinByLinkJobTest.awaitNext()) instanceof LiveMeetActivity);
        assertTrue(MeetEngine.getInstance().isHost());
        assertTrue(StandInServer.idleUntil(() -> !serverMeet("Pottery fair").has("is_ended")));

        MeetScreenJobTest.otherDevice();
        final Activity alice = logInFromStart("alice@example.com");
        openMeetingsTab(alice);
        assertTrue(StandInServer.idleUntil(() -> inRow(alice, "Pottery fair", alice.getString(R.string.Join)) != null));
    }

    /** The host starts and ends the meet from another device of his (START_MEET, END_MEET). */
    private static void startAndEnd(String host, String meet) throws Exception {
        try (SecondClient elsewhere = new SecondClient(server, host, "Passw0rd!")) {
            JsonObject key = new JsonObject();
            key.add("meet_key", serverMeet(meet).get("session_key"));
            elsewhere.request("START_MEET", null, key, false);
            elsewhere.request("END_MEET", null, key, false);
        }
    }

    /** The details of the meet, from its row on the Meetings tab, once they show it. */
    private static Activity details(Activity home, String meet) throws Exception {
        openMeetingsTab(home);
        assertTrue(StandInServer.idleUntil(() -> listed(home).contains(meet)));
        click(find(home.findViewById(R.id.meetings_list), meet));
        final Activity details = AppHost.follow(AppHost.nextOwnActivity());
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(details).contains(meet)));
        return details;
    }

    /** The words of the Start, Edit and Delete buttons the details show. */
    private static String hostActions(Activity details) {
        String shown = "";
        for (int id : new int[]{R.id.btn_meet_start, R.id.btn_meet_edit, R.id.btn_meet_delete}) {
            shown += details.findViewById(id).isShown() ? " " + ((TextView) details.findViewById(id)).getText() : "";
        }
        return shown.trim();
    }

    /** The host's meet made through the client SDK (SCHEDULE_MEET), the invitee (if any) invited by e-mail. */
    private static void scheduleAs(String host, String topic, long start, long end, String invitee) throws Exception {
        StandInServer.unlink();
        StandInServer.logIn(host, "Passw0rd!");
        final AtomicReference<Binder3> made = new AtomicReference<>();
        new BinderApi4Impl().scheduleMeet(topic, start, end, null, null, null, false, null,
                new BaseApi.Callback<Binder3>() {
                    @Override
                    public void onCompleted(Binder3 result) {
                        made.set(result);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });
        Binder3 meet = StandInServer.awaitSet(made);
        if (invitee != null) {
            InviteesVO invitees = new InviteesVO();
            invitees.setEmails(Collections.singletonList(invitee));
            AtomicReference<String> answer = new AtomicReference<>();
            new BinderApi4Impl().inviteMembers(meet, null, invitees, StandInServer.<Void>okOrError(answer));
            assertEquals("ok", StandInServer.awaitSet(answer));
        }
    }

    private static long tomorrowAt(int hour) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** Launcher, landing page, login page with the user's e-mail and password, home. */
    private static Activity logInFromStart(String email) throws Exception {
        return AppHost.logInFromStart(email);
    }

    /** The tab named Meetings (a client has no Contacts tab, so its place differs). */
    private static void openMeetingsTab(Activity home) throws Exception {
        TabLayout tabs = home.findViewById(R.id.bottom_tabs);
        TabLayout.Tab meetings = null;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (find(tabs.getTabAt(i).getCustomView(), home.getString(R.string.Meetings)) != null) {
                meetings = tabs.getTabAt(i);
            }
        }
        assertNotNull(meetings);
        meetings.select();
        assertTrue(meetings.isSelected());
        assertTrue(StandInServer.idleUntil(() -> home.findViewById(R.id.meetings_list) != null));
    }

    /** Meetings "+" and its "Schedule meet" item (the popup is a window of its own). */
    private static AppCompatActivity openScheduleScreen(Activity home) throws Exception {
        home.findViewById(R.id.menu_calendar_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windows = (WindowManager) home.getSystemService(Context.WINDOW_SERVICE);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        click(find(shown.get(shown.size() - 1), home.getString(R.string.schedule_meet)));
        return (AppCompatActivity) AppHost.follow(AppHost.nextOwnActivity());
    }

    private static void pickDate(Activity screen, int field, Calendar date) {
        screen.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(Activity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The invitees' "add" row opens the picker; Bob is picked there and handed back. */
    private static void inviteBob(Activity schedule) throws Exception {
        clickText(schedule, schedule.getString(R.string.Add_Contacts));
        Intent pick = AppHost.nextOwnActivity();
        final AppCompatActivity picker = (AppCompatActivity) AppHost.follow(pick);
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(picker).contains("Bob Baker")));
        clickText(picker, "Bob Baker");
        picker.findViewById(R.id.action_view_add).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(schedule).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.visibleTexts(schedule).contains("Bob"));
    }

    /** Clicks the shown view with that text, or the nearest clickable view (or list row) around it. */
    static void clickText(Activity activity, String text) {
        click(find(activity.getWindow().getDecorView(), text));
    }

    private static void click(View view) {
        assertNotNull(view);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the Meetings tab's list shows. */
    private static List<String> listed(Activity home) {
        List<String> texts = new ArrayList<>();
        collect(home.findViewById(R.id.meetings_list), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The view showing the text in the Meetings tab's row of that meet, or null. */
    private static View inRow(Activity home, String meet, String text) {
        ViewGroup list = home.findViewById(R.id.meetings_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), meet) != null) {
                return find(list.getChildAt(i), text);
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String messageOf(Dialog dialog) {
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static long startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** The server's record of the meet of that name. */
    private static JsonObject serverMeet(String name) {
        for (JsonObject b : server.state().binderRecords()) {
            JsonElement n = b.get("name");
            if (n != null && name.equals(n.getAsString()) && b.has("is_meet")) {
                return b;
            }
        }
        throw new AssertionError("no meet " + name + " on the server");
    }
}
