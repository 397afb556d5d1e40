package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belrazo.common.framework.R;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.SecondClient;
import com.belrazo.host.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The message menu from the app's start: Alice opens "Alice and Bob", long-presses rows and picks
 * from the menu each row offers: copy, bookmark and remove the bookmark (also a reply's parent's),
 * recall (cancelled, then confirmed), copy a file message to "Alice's room", add it and a text as
 * to-dos; and, in a chat of other kinds (stubs/server/seed-chat-menu.json), move a file to a folder
 * and delete a message of each kind; a meet scheduled in the chat is edited from its menu by its host
 * only, and its row then shows the new name; a folder picked to download into after the chat turned
 * still takes the file.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuJobTest extends OnStandInServer {

    /** From the launcher through the login page to the chat "Alice and Bob", as Alice. */
    static Activity openChatFromStart() throws Exception {
        return openChatFromStart("Alice and Bob");
    }

    /** From the launcher through the login page to the chat of that name, as Alice. */
    static Activity openChatFromStart(String name) throws Exception {
        return AppHost.openChat(AppHost.logInFromStart("alice@example.com"), name);
    }

    /** Long-presses the row showing the text; answers the labels of the menu it opens. */
    static List<String> longPress(ListView list, String text) throws Exception {
        int row = ChatJobTest.rowTexts(list).indexOf(text);
        assertTrue(text + " not in " + ChatJobTest.rowTexts(list), row >= 0);
        // Scrolled to it (again, when a row that came meanwhile scrolled the list on).
        assertTrue(StandInServer.idleUntil(() -> {
            list.setSelection(row);
            shadowOf(Looper.getMainLooper()).idle();
            return list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition();
        }));
        list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(menu.getAdapter().getItem(i)));
        }
        return labels;
    }

    /** Long-presses the row and picks the menu's item of that label. */
    static void choose(ListView list, String text, String label) throws Exception {
        List<String> labels = longPress(list, text);
        assertTrue(labels.toString(), labels.contains(label));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView menu = ((android.app.AlertDialog) dialog).getListView();
        int index = labels.indexOf(label);
        menu.performItemClick(menu.getChildAt(index), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the picker the chat opened, picks the row of that label; its result goes back to the chat. Answers the rows' labels. */
    private static List<Object> pickFromPicker(Activity chat, final String label) throws Exception {
        Intent picker = AppHost.nextOwnActivity();
        assertNotNull("no picker opened", picker);
        final Activity pick = AppHost.follow(picker);
        ListView rows = pick.findViewById(com.belrazo.mepwl.R.id.simple_list);
        assertTrue(pick + " " + AppHost.visibleTexts(pick), StandInServer.idleUntil(() -> AppHost.visibleTexts(pick).contains(label)));
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            labels.add(rows.getAdapter().getItem(i));
            if (label.equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        assertTrue(pick.isFinishing());
        shadowOf(chat).receiveResult(picker, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        return labels;
    }

    /** The named list of B1 (or of the user without an object), as the server holds it for Alice. */
    /** Alice adds a web file to "Alice and Bob" from another device. */
    private static void addFileFromOtherDevice(String name, String url) throws Exception {
        try (SecondClient other = new SecondClient(server, "alice@example.com", "Passw0rd!")) {
            JsonObject file = new JsonObject();
            file.addProperty("name", name);
            file.addProperty("type", "web");
            file.addProperty("url", url);
            other.request("CREATE_FILE", "B1", file, false);
        }
    }

    private static List<String> serverList(String objectId, String property, String field) throws Exception {
        return serverList(objectId, property, field, null);
    }

    /** The same, of the folder named by parent_id. */
    private static List<String> serverList(String objectId, String property, String field, String parent) throws Exception {
        try (SecondClient alice = new SecondClient(server, "alice@example.com", "Passw0rd!")) {
            JsonObject data = new JsonObject();
            data.addProperty("property", property);
            if (parent != null) {
                data.addProperty("parent_id", parent);
            }
            JsonObject answer = alice.request("RETRIEVE_LIST", objectId, data, false);
            List<String> values = new ArrayList<>();
            JsonArray objects = answer.getAsJsonArray("objects");
            for (JsonElement object : objects == null ? new JsonArray() : objects) {
                JsonObject props = object.getAsJsonObject().getAsJsonObject("properties");
                if (props != null && props.has(field) && !props.has("is_deleted")) {
                    values.add(props.get(field).getAsString());
                }
            }
            return values;
        }
    }

    @Test
    public void copyBookmarkRecallCopyToAndAddATodoFromTheMessageMenu() throws Exception {
        final Activity chat = openChatFromStart();
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).size() >= 4));

        // Copy: the clipboard holds the message's text.
        choose(messages, "Welcome, Bob", "Copy");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Welcome, Bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Bookmark, then remove the bookmark: the server's favorites follow, the menu too.
        choose(messages, "Welcome, Bob", "Bookmark");
        assertTrue(StandInServer.idleUntil(() -> serverList(null, "favorites", "text").contains("Welcome, Bob")));
        assertTrue(StandInServer.idleUntil(() -> longPress(messages, "Welcome, Bob").contains("Remove bookmark")));
        ShadowDialog.getLatestDialog().dismiss();
        choose(messages, "Welcome, Bob", "Remove bookmark");
        assertTrue(StandInServer.idleUntil(() -> serverList(null, "favorites", "text").isEmpty()));

        // A reply's menu bookmarks its parent with its first entry, which then offers to remove it.
        try (SecondClient bob = new SecondClient(server, "bob@example.com", "Passw0rd!")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("text", "Thanks for the welcome");
            reply.addProperty("parent", "F1");
            bob.request("CREATE_COMMENT", "B1", reply, false);
        }
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Thanks for the welcome")));
        choose(messages, "Thanks for the welcome", "Bookmark");
        assertTrue(StandInServer.idleUntil(() -> serverList(null, "favorites", "text").contains("Welcome, Bob")));
        assertTrue(StandInServer.idleUntil(() -> {
            List<String> labels = longPress(messages, "Thanks for the welcome");
            ShadowDialog.getLatestDialog().dismiss();
            return labels.subList(0, 3).equals(java.util.Arrays.asList("Reply", "Remove bookmark", "Bookmark"));
        }));
        choose(messages, "Thanks for the welcome", "Remove bookmark");
        assertTrue(StandInServer.idleUntil(() -> serverList(null, "favorites", "text").isEmpty()));

        // A bookmark Alice sets on another device shows in the open chat's menu.
        try (SecondClient other = new SecondClient(server, "alice@example.com", "Passw0rd!")) {
            other.request("CREATE_FAVORITE", "B1", "F2", new JsonObject(), false);
        }
        assertTrue(StandInServer.idleUntil(() -> {
            List<String> labels = longPress(messages, "Thanks, Alice. Is the plan ready?");
            ShadowDialog.getLatestDialog().dismiss();
            return labels.contains("Remove bookmark");
        }));

        // Bob's message offers no recall to Alice; her own does.
        List<String> bobs = longPress(messages, "Thanks, Alice. Is the plan ready?");
        assertFalse(bobs.toString(), bobs.contains("Recall") || bobs.contains("Delete"));
        ShadowDialog.getLatestDialog().dismiss();

        // A cancelled recall changes nothing; a confirmed one takes it from the list and the server.
        String own = "Yes, please read it and sign";
        choose(messages, own, "Recall");
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChatJobTest.rowTexts(messages).contains(own));
        assertTrue(serverList("B1", "feeds", "text").contains(own));
        choose(messages, own, "Recall");
        confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInServer.idleUntil(() -> !ChatJobTest.rowTexts(messages).contains(own)));
        assertFalse(serverList("B1", "feeds", "text").contains(own));

        // A file Alice adds from another device shows as a file message.
        addFileFromOtherDevice("Minutes.pdf", "https://files.example.com/minutes.pdf");
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Minutes.pdf")));

        // Copy to: the binder picker opens; Alice picks "Alice's room", which then holds the file.
        choose(messages, "Minutes.pdf", "Copy to");
        pickFromPicker(chat, "Alice's room");
        assertTrue(StandInServer.idleUntil(() -> serverList("B2", "files", "name").contains("Minutes.pdf")));
        // The chat then jumps to the chat the file was copied to (enable_jump_after_copy_resource).
        final Intent[] jump = new Intent[1];
        assertTrue(StandInServer.idleUntil(() -> (jump[0] = AppHost.nextOwnActivity()) != null));
        assertEquals(com.belrazo.mepsdk.domain.OpenChat.ChatActivity.class.getName(), jump[0].getComponent().getClassName());

        // Download (save to files): the folder picker lists B1's folders; the file goes in the one picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        choose(messages, "Minutes.pdf", "Download");
        pickFromPicker(chat, "Minutes folder");
        assertTrue(StandInServer.idleUntil(() -> serverList("B1", "files", "name", "FO1").contains("Minutes.pdf")));
        // Saved where it already is: Alice stays in the chat.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, AppHost.nextOwnActivity());

        // Share: the system's chooser opens with the file's name and address.
        choose(messages, "Minutes.pdf", "Share");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Minutes.pdf https://files.example.com/minutes.pdf", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Add a to-do: the binder's to-dos hold one named after the message.
        choose(messages, "Minutes.pdf", "Add a To-Do");
        assertTrue(StandInServer.idleUntil(() -> serverList("B1", "todos", "name").contains("Minutes.pdf")));
        // On a text: a to-do named by it, and nothing is posted.
        int feeds = serverList("B1", "feeds", "text").size();
        choose(messages, "Welcome, Bob", "Add a To-Do");
        assertTrue(StandInServer.idleUntil(() -> serverList("B1", "todos", "name").contains("Welcome, Bob")));
        assertEquals(feeds, serverList("B1", "feeds", "text").size());
    }

    @Test
    public void copyToSendsATextToThePickedChat() throws Exception {
        Activity chat = openChatFromStart();
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Welcome, Bob")));
        choose(messages, "Welcome, Bob", "Copy to");
        // The picker offers the other chats, not the one the text is in.
        List<Object> offered = pickFromPicker(chat, "Plan approval");
        assertTrue(offered.toString(), offered.contains("Alice's room") && !offered.contains("Alice and Bob"));
        assertTrue(StandInServer.idleUntil(() -> serverList("B3", "feeds", "text").contains("Welcome, Bob")));
        // As for a file, the chat then jumps to the chat it went to.
        final Intent[] jump = new Intent[1];
        assertTrue(StandInServer.idleUntil(() -> (jump[0] = AppHost.nextOwnActivity()) != null));
        final Activity plan = AppHost.follow(jump[0]);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(plan.findViewById(R.id.lv_chat_content_list)).contains("Welcome, Bob")));
    }

    @Test
    public void aFolderPickedAfterTheChatTurnedTakesTheFile() throws Exception {
        Intent open = AppHost.chatIntent(AppHost.logInFromStart("alice@example.com"), "Alice and Bob");
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
        addFileFromOtherDevice("Agenda.pdf", "https://files.example.com/agenda.pdf");
        final ListView messages = screen.get().findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Agenda.pdf")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        choose(messages, "Agenda.pdf", "Download");
        // The phone turns while the folder picker is open; the picked folder still takes the file.
        screen.recreate();
        pickFromPicker(screen.get(), "Minutes folder");
        assertTrue(StandInServer.idleUntil(() -> serverList("B1", "files", "name", "FO1").contains("Agenda.pdf")));
    }

    @Test
    public void moveAFileAndDeleteMessagesOfEachKindFromTheMessageMenu() throws Exception {
        server.state().seed(com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/seed-chat-menu.json")), "UTF-8")).getAsJsonObject());
        final Activity chat = openChatFromStart("Filed with Bob");
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).size() >= 6));

        // Move to: the folder picker lists the binder's folders; the file goes in the one picked.
        choose(messages, "Report.pdf", "Move to");
        pickFromPicker(chat, "Archive");
        assertTrue(StandInServer.idleUntil(() -> serverList("B12M", "files", "name", "FOM1").contains("Report.pdf")));

        // Bob's file and to-do offer Alice neither delete nor move.
        for (String bobs : new String[] {"Bob's notes.pdf", "To-do: Bring the slides"}) {
            List<String> labels = longPress(messages, bobs);
            ShadowDialog.getLatestDialog().dismiss();
            assertFalse(labels.toString(), labels.contains("Delete") || labels.contains("Move to"));
        }

        // Her file, to-do, page reply and to-do reply: a confirmed delete takes each from the list and the server.
        for (final String own : new String[] {"Report.pdf", "To-do: Book the room", "On page 1: see the chart",
                "On the to-do: booked"}) {
            choose(messages, own, "Delete");
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(own, StandInServer.idleUntil(() -> !ChatJobTest.rowTexts(messages).contains(own)));
            assertFalse(own, serverList("B12M", "feeds", "text").contains(own));
        }
    }

    @Test
    public void deleteOnHerReplyOnAToDoDeletesTheReply() throws Exception {
        // Alice's reply on a to-do of "Rooms with Bob".
        server.state().seed(com.google.gson.JsonParser.parseString("{\"binders\": [{\"id\": \"B42\", "
                + "\"name\": \"Rooms with Bob\", \"owner\": \"U1\", \"_members\": [\"U1\", \"U2\"], \"_feeds\": ["
                + "{\"id\": \"G44\", \"type\": \"FEED\", \"feed_type\": 15, \"actor\": \"U1\", \"todo\": \"TD42\", "
                + "\"todo_comment\": \"CM42\", \"text\": \"Booked for Friday\", \"created_time\": 1700000031000}], "
                + "\"_todos\": [{\"id\": \"TD42\", \"name\": \"Book the room\", \"todo_type\": \"TODO\", "
                + "\"is_completed\": false, \"creator\": \"U1\", \"created_time\": 1700000030000, \"_comments\": ["
                + "{\"id\": \"CM42\", \"type\": 102, \"text\": \"Booked for Friday\", \"todo_id\": \"TD42\", "
                + "\"creator\": \"U1\", \"created_time\": 1700000031000}]}]}]}").getAsJsonObject());
        final Activity chat = openChatFromStart("Rooms with Bob");
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Booked for Friday")));

        // Delete asks to delete the reply; confirmed, the reply leaves the list and the server.
        choose(messages, "Booked for Friday", "Delete");
        Dialog confirm = ShadowDialog.getLatestDialog();
        android.widget.TextView asked = confirm.findViewById(android.R.id.message);
        assertEquals("Delete your reply?", asked == null ? null : asked.getText().toString());
        ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInServer.idleUntil(() -> !ChatJobTest.rowTexts(messages).contains("Booked for Friday")));
        assertFalse(serverList("B42", "feeds", "text").contains("Booked for Friday"));
    }

    /** A meet scheduled in "Alice and Bob" from that user's device, tomorrow for an hour. */
    private static void scheduleInChat(String email, String name) throws Exception {
        try (SecondClient device = new SecondClient(server, email, "Passw0rd!")) {
            long start = System.currentTimeMillis() + 24 * 3600 * 1000L;
            JsonObject data = new JsonObject();
            data.addProperty("name", name);
            data.addProperty("start_time", start);
            data.addProperty("end_time", start + 3600 * 1000L);
            data.addProperty("binder_id", "B1");
            device.request("SCHEDULE_MEET", null, data, false);
        }
    }

    @Test
    public void theHostEditsAMeetOfTheChatFromItsMenu() throws Exception {
        scheduleInChat("bob@example.com", "Kiln check");
        scheduleInChat("alice@example.com", "Glaze day");
        final Activity chat = openChatFromStart();
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Glaze day")));

        // Bob hosts his meet: Alice gets no Edit. She hosts hers: Edit opens it on the schedule screen.
        List<String> labels = longPress(messages, "Kiln check");
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(labels.toString(), labels.contains(chat.getString(R.string.Edit)));
        choose(messages, "Glaze day", chat.getString(R.string.Edit));
        final Activity edit = AppHost.follow(AppHost.nextOwnActivity());
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(edit).contains("Glaze day")));
        ((android.widget.TextView) edit.findViewById(com.belrazo.mepsdk.R.id.et_meet_topic)).setText("Glaze night");
        edit.findViewById(com.belrazo.mepsdk.R.id.btn_schedule).performClick();
        assertTrue(StandInServer.idleUntil(() -> server.state().binderRecords().toString().contains("\"Glaze night\"")));

        // The chat's row of the meet shows its new name, for Alice and for Bob.
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Glaze night")));
        assertFalse(ChatJobTest.rowTexts(messages).contains("Glaze day"));
        List<String> bobs = ChatJobTest.serverTexts();
        assertTrue(bobs.toString(), bobs.contains("Glaze night") && !bobs.contains("Glaze day"));
    }
}
