package com.belrazo.mepsdk.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.belrazo.binder.ui.widget.BadgeView;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.OtherDevice;
import com.belrazo.host.StandInServer;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.belrazo.mepsdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The conversations tab from the app's start: a row's long-press menu stars a chat, which then
 * sorts first; another member's messages raise the tab's unread badge, and opening the chat
 * clears it; a meet Bob started offers Join, one he scheduled Accept and Decline until accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsJobTest extends OnStandInServer.AliceLoggedIn {

    private ListView openList(Activity home) throws Exception {
        final ListView list = home.findViewById(R.id.conversation_list);
        assertNotNull(list);
        // Waits for exactly three rows, so a test whose list holds more, as after Bob's meets,
        // would time out here.
        assertTrue(StandInServer.idleUntil(() -> list.getAdapter().getCount() == 3));
        return list;
    }

    private static Activity launchHome() throws Exception {
        // The empty loop drains intents already started, so a later nextOwnActivity sees only what
        // this test starts.
        while (AppHost.nextOwnActivity() != null) {
        }
        return AppHost.launch();
    }

    /**
     * Compares each adapter item to the title by equals and answers the first match's position, or
     * -1 when none matches.
     */
    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void starredChatSortsFirst() throws Exception {
        Activity home = launchHome();
        final ListView list = openList(home);
        int before = row(list, "Alice's room");
        // A position above 0 makes the later move to 0 a real change; a row already first would
        // pass untouched.
        assertTrue(before > 0);

        // Measuring and laying out creates the child views; getChildAt counts from the first shown
        // row, so it equals the adapter position only while the list sits at its top and its 2000
        // px hold the row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(list.getChildAt(before).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The latest shown dialog is the long-press menu; its first item must be Star, which
        // clickOnItem(0) picks.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(menu);
        assertEquals("Star", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);

        assertTrue(StandInServer.idleUntil(() -> row(list, "Alice's room") == 0));
        assertEquals(1, row(list, "Alice and Bob"));
    }

    /** What a second device of Bob's sends: log in, then texts into the chat with Alice. */
    private static void bobSends(String... texts) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", server.port())) {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Request login = new Request("LOGIN");
            login.setRequestId("bob-login");
            login.put("type", "local_user");
            login.put("email", "bob@example.com");
            login.put("password", "Passw0rd!");
            send(out, in, login);
            // Each text gets its own request id, bob-text-0, bob-text-1 and so on, so send can
            // match its answer.
            for (int i = 0; i < texts.length; i++) {
                Request text = new Request("CREATE_COMMENT");
                text.setRequestId("bob-text-" + i);
                text.setObjectId("B1");
                text.addDataItem("text", texts[i]);
                send(out, in, text);
            }
        }
    }

    /** Sends the request and reads until its answer, which must be a success. */
    private static void send(Writer out, BufferedReader in, Request request) throws Exception {
        out.write(request.toJson().toString());
        out.write('\n');
        out.flush();
        // The id is read back from the JSON that was sent, so the match uses exactly what went
        // out.
        String id = request.toJson().get("id").getAsString();
        String line;
        // Lines with other ids are skipped; the first line with this id must carry SUCCESS, and
        // the whole line is shown if it does not.
        while ((line = in.readLine()) != null) {
            com.google.gson.JsonObject answer = com.google.gson.JsonParser.parseString(line).getAsJsonObject();
            if (id.equals(answer.get("id").getAsString())) {
                assertEquals(line, "SUCCESS", answer.get("code").getAsString());
                return;
            }
        }
    }

    @Test
    public void unreadBadgeCountsBobsMessagesUntilTheChatOpens() throws Exception {
        Activity home = launchHome();
        final ListView list = openList(home);
        TabLayout tabs = home.findViewById(R.id.bottom_tabs);
        final BadgeView badge = tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_badge);

        // What the seeded chat holds unread is read first.
        openChat(list, badge);

        // Two texts from Bob must make both the badge and the client's unread count read 2.
        bobSends("Are you there?", "The plan is signed");
        assertTrue(StandInServer.idleUntil(() -> badge.getBadgeCount() == 2));
        assertEquals(2, MEPClient.getUnreadMessageCount());

        openChat(list, badge);
    }

    /** The meets Bob made, which he takes Alice out of again after each test (the list's other tests count its rows). */
    private final java.util.List<String> meets = new java.util.ArrayList<>();

    @org.junit.After
    public void bobTakesAliceOutOfHisMeets() throws Exception {
        // JUnit runs this after every test, passing or not; meets is an instance field and JUnit
        // makes a new instance for each test, so only this test's meets are undone.
        try (OtherDevice bob = OtherDevice.logIn(server, "bob@example.com", "Passw0rd!")) {
            for (String id : meets) {
                JsonObject alice = new JsonObject();
                alice.addProperty("user_id", "U1");
                bob.request("REMOVE_BINDER_MEMBER", id, alice);
            }
        }
    }

    /** Bob makes a meet from start to end and invites Alice into it (one that starts now, he starts); answers its key. */
    private String bobMeet(String name, long start, long end) throws Exception {
        try (OtherDevice bob = OtherDevice.logIn(server, "bob@example.com", "Passw0rd!")) {
            JsonObject meet = new JsonObject();
            meet.addProperty("name", name);
            meet.addProperty("start_time", start);
            meet.addProperty("end_time", end);
            // The meet is scheduled with U2 as its object id, and its new id is read from
            // data.board_id of the answer.
            String id = bob.request("SCHEDULE_MEET", "U2", meet).getAsJsonObject("data").get("board_id").getAsString();
            JsonObject invite = new JsonObject();
            invite.add("user_ids", com.google.gson.JsonParser.parseString("[\"U1\"]"));
            bob.request("INVITE_MEET_MEMBERS", id, invite);
            // Recorded before the record search below, so the After method undoes the meet even if
            // that search fails.
            meets.add(id);
            // The session key is read from the server's binder records, found by the meet id;
            // start equal to end marks a meet that starts now, which Bob starts with that key.
            for (JsonObject b : server.state().binderRecords()) {
                if (id.equals(b.get("id").getAsString())) {
                    if (start == end) {
                        JsonObject started = new JsonObject();
                        started.add("meet_key", b.get("session_key"));
                        bob.request("START_MEET", null, started);
                    }
                    return b.get("session_key").getAsString();
                }
            }
            // Reached only when no record has the meet's id.
            throw new AssertionError("no meet " + id);
        }
    }

    /** The long-press menu of the row, once the row shows; null when it has no items and so doesn't show. */
    private static AlertDialog menuOf(final ListView list, final String title) throws Exception {
        assertTrue(title, StandInServer.idleUntil(() -> row(list, title) >= 0));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // performLongClick answers false when nothing handled it, as with a menu of no items, so
        // there is no dialog to read.
        if (!list.getChildAt(row(list, title)).performLongClick()) {
            return null;
        }
        // Idling the main looper lets the dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static java.util.List<String> items(AlertDialog menu) {
        java.util.List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            items.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    @Test
    public void meetBobStartedOffersJoinWhichJoinsIt() throws Exception {
        // Equal start and end make bobMeet start the meet at once.
        long now = System.currentTimeMillis();
        String key = bobMeet("Bob's call", now, now);
        Activity home = launchHome();
        AlertDialog menu = menuOf(home.findViewById(R.id.conversation_list), "Bob's call");
        assertEquals("[" + home.getString(R.string.Join_audio_call) + "]", items(menu).toString());
        shadowOf(menu).clickOnItem(0);
        // The engine's current session key turns to the meet's key once the Join item has joined
        // it; leaving then closes that session.
        assertTrue(StandInServer.idleUntil(() -> key.equals(MeetEngine.getInstance().getCurrentSessionKey())));
        MeetEngine.getInstance().getCurrentSession().leave(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptedMeetNoLongerOffersAccept() throws Exception {
        // 86400000 ms is 24 hours and 3600000 ms one hour, so the meet starts a day ahead and
        // stays scheduled, not started, since start differs from end.
        long start = System.currentTimeMillis() + 86400000L;
        bobMeet("Bob's review", start, start + 3600000L);
        Activity home = launchHome();
        ListView list = home.findViewById(R.id.conversation_list);
        AlertDialog menu = menuOf(list, "Bob's review");
        assertEquals("[" + home.getString(R.string.Accept_meet) + ", " + home.getString(R.string.Decline) + "]", items(menu).toString());
        shadowOf(menu).clickOnItem(0);
        // Accepting has reached the server once no record named Bob's review keeps U1 in its
        // _pending field.
        assertTrue(StandInServer.idleUntil(() -> !server.state().binderRecords().stream().anyMatch(
                b -> "Bob's review".equals(b.get("name").getAsString()) && b.has("_pending") && b.get("_pending").toString().contains("U1"))));
        // Each round long-presses again and dismisses any menu that shows, so the next round reads
        // a fresh one; it ends when the long-press shows none, the menu having no items.
        assertTrue(StandInServer.idleUntil(() -> {
            AlertDialog again = menuOf(list, "Bob's review");
            if (again != null) {
                again.dismiss();
            }
            return again == null;
        }));
    }

    /** Taps the chat with Bob: the chat screen opens and the badge clears. */
    private static void openChat(ListView list, final BadgeView badge) throws Exception {
        int chat = row(list, "Alice and Bob");
        // performItemClick with the adapter's own view at that position acts as the tap, without
        // the list being laid out.
        list.performItemClick(list.getAdapter().getView(chat, null, list), chat, chat);
        assertTrue(StandInServer.idleUntil(() -> badge.getBadgeCount() == 0));
        assertEquals(0, MEPClient.getUnreadMessageCount());
        Intent next = AppHost.nextOwnActivity();
        assertTrue(next.getComponent().getClassName().endsWith("OpenChat$ChatActivity"));
    }
}
