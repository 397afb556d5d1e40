package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.common.framework.R;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.SecondClient;
import com.belrazo.host.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Older messages, edit, reply, mention and typing in the chat, from the app's start: Alice opens
 * "Alice and Bob" (more messages than a page), pulls down for the older ones, edits her message,
 * replies to Bob's, mentions Bob, and sees Bob typing.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInputJobTest extends OnStandInServer {

    // From the start to the chat "Alice and Bob" as Alice, and the texts of its rows: the message
    // menu's job test has them.
    private static Activity openChatFromStart() throws Exception {
        return MessageMenuJobTest.openChatFromStart();
    }

    /** B1's feeds as the server holds them, asked over Bob's connection. */
    private static List<JsonObject> serverFeeds() throws Exception {
        try (SecondClient bob = new SecondClient(server, "bob@example.com", "Passw0rd!")) {
            JsonObject feeds = new JsonObject();
            feeds.addProperty("property", "feeds");
            JsonObject answer = bob.request("RETRIEVE_LIST", "B1", feeds, false);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement object : answer.getAsJsonArray("objects")) {
                JsonObject props = object.getAsJsonObject().getAsJsonObject("properties");
                if (props != null && props.has("text")) {
                    list.add(props);
                }
            }
            return list;
        }
    }

    /** Long-presses the row of that text and picks the entry of the menu it opens. */
    private static void pickFromMenu(ListView list, String text, String entry) throws Exception {
        int row = ChatJobTest.rowTexts(list).indexOf(text) + list.getHeaderViewsCount();
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(entry + " not offered");
    }

    /** Adds the chats of stubs/server/seed-chat-input.json to the server. */
    private static void seedChats() throws Exception {
        server.state().seed(com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/seed-chat-input.json")), "UTF-8")).getAsJsonObject());
    }

    @Test
    public void replyOnATodoGoesToItsCommentsAndShowsInTheChat() throws Exception {
        seedChats();
        Activity chat = MessageMenuJobTest.openChatFromStart("Tasks with Bob");
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("To-do: Book the room")));

        // Reply on Bob's to-do opens it where the chat's screen shows to-dos: its flow screen.
        pickFromMenu(messages, "To-do: Book the room", "Reply");
        android.content.Intent flow = com.belrazo.host.AppHost.nextOwnActivity();
        assertNotNull("Reply opened nothing", flow);
        android.os.Bundle args = flow.getBundleExtra(com.belrazo.binder.ui.common.MXStackActivity.EXTRA_FRAGMENT_ARGS);
        assertEquals("TD11", args.getString(com.belrazo.binder.ui.flow.BinderFlowFragment.ARG_FLOW_ID));
        Activity screen = com.belrazo.host.AppHost.follow(flow);
        ((TextView) screen.findViewById(com.belrazo.mepwl.R.id.flow_comment_bar)).setText("Booked for Monday");
        screen.findViewById(com.belrazo.mepwl.R.id.flow_send).performClick();

        // The to-do holds the comment and the chat shows it.
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Booked for Monday")));
        com.google.gson.JsonArray comments = server.state().todo("B11", "TD11").getAsJsonArray("_comments");
        assertEquals("Booked for Monday", comments.get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void unreadBannerLoadsBackToTheFirstUnread() throws Exception {
        // Bob has written more than a page since Alice last read "News from Bob".
        seedChats();
        try (SecondClient bob = new SecondClient(server, "bob@example.com", "Passw0rd!")) {
            for (int i = 1; i <= 30; i++) {
                bob.comment("B12", "News " + i);
                bob.next();
            }
        }
        Activity chat = MessageMenuJobTest.openChatFromStart("News from Bob");
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("News 30")));
        assertEquals("News 11", ChatJobTest.rowTexts(messages).get(0));

        // The banner tells of all 30; its tap loads back to the first of them, no further.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        final android.view.View banner = chat.findViewById(R.id.unread_badge_layout);
        assertEquals(android.view.View.VISIBLE, banner.getVisibility());
        assertEquals("30 unread messages", ((TextView) chat.findViewById(R.id.unread_badge)).getText().toString());
        messages.setSelection(messages.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        banner.performClick();
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("News 1")));
        assertEquals("News 1", ChatJobTest.rowTexts(messages).get(0));
        assertEquals(30, ChatJobTest.rowTexts(messages).size());
        shadowOf(Looper.getMainLooper()).idle();
        int first = messages.getHeaderViewsCount();
        assertTrue(messages.getFirstVisiblePosition() + ".." + messages.getLastVisiblePosition(),
                messages.getFirstVisiblePosition() <= first && first <= messages.getLastVisiblePosition());
        assertTrue(banner.getVisibility() != android.view.View.VISIBLE);
    }

    /** Bob's chat with Alice: his messages a second apart, "Old N" up to the read ones, then "New N". */
    private static void seedBobsChat(String binder, int read, int all) {
        JsonObject chat = com.google.gson.JsonParser.parseString(binder).getAsJsonObject();
        chat.add("_members", com.google.gson.JsonParser.parseString("[\"U1\", \"U2\"]"));
        chat.add("_feeds", new com.google.gson.JsonArray());
        for (int i = 1; i <= all; i++) {
            JsonObject feed = new JsonObject();
            feed.addProperty("id", chat.get("id").getAsString() + "N" + i);
            feed.addProperty("type", "COMMENT");
            feed.addProperty("actor", "U2");
            feed.addProperty("text", (i <= read ? "Old " : "New ") + i);
            feed.addProperty("created_time", 1700000100000L + i * 1000L);
            chat.getAsJsonArray("_feeds").add(feed);
        }
        JsonObject seed = new JsonObject();
        seed.add("binders", new com.google.gson.JsonArray());
        seed.getAsJsonArray("binders").add(chat);
        server.state().seed(seed);
    }

    @Test
    public void liveSupportChatShowsItsMessagesAndTheBannerTheFirstUnread() throws Exception {
        // Bob's live-support chat: Alice has read 17 of his messages; 12 are unread.
        seedBobsChat("{\"id\": \"B15\", \"name\": \"Help line\", \"is_acd\": true, \"_read\": {\"U1\": 17}}", 17, 29);
        final Activity chat = com.belrazo.host.AppHost.openChat(com.belrazo.host.AppHost.logInFromStart("alice@example.com"), "Help line");
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        // Its status row and header row show, and its messages under them, at their end.
        assertTrue(StandInServer.idleUntil(() -> messages.getHeaderViewsCount() == 1
                && chat.findViewById(R.id.acd_status_layout).getVisibility() == android.view.View.VISIBLE));
        assertTrue(StandInServer.idleUntil(() -> messages.getLastVisiblePosition() == messages.getCount() - 1
                && messages.getLastVisiblePosition() - messages.getFirstVisiblePosition() > 1));

        // The banner's tap puts the first unread, "New 18", 50 px from the top.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        final android.view.View banner = chat.findViewById(R.id.unread_badge_layout);
        assertEquals(android.view.View.VISIBLE, banner.getVisibility());
        banner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int first = ChatJobTest.rowTexts(messages).indexOf("New 18") + 1;
        assertEquals(50, messages.getChildAt(first - messages.getFirstVisiblePosition()).getTop());
    }

    @Test
    public void unreadBannerShowsTheFirstUnreadWhenAllAreLoaded() throws Exception {
        // Alice has read Bob's first 25; his 4 since are unread, all in the first page.
        seedBobsChat("{\"id\": \"B13\", \"name\": \"Notes from Bob\", \"_read\": {\"U1\": 25}}", 25, 29);
        // And a chat of his that she never read.
        seedBobsChat("{\"id\": \"B14\", \"name\": \"Never read\", \"created_time\": 1700000000000}", 6, 6);
        Activity home = com.belrazo.host.AppHost.logInFromStart("alice@example.com");
        Activity chat = com.belrazo.host.AppHost.openChat(home, "Notes from Bob");
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("New 29")));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        final android.view.View banner = chat.findViewById(R.id.unread_badge_layout);
        assertEquals(android.view.View.VISIBLE, banner.getVisibility());
        assertEquals("4 unread messages", ((TextView) chat.findViewById(R.id.unread_badge)).getText().toString());
        // It opened at its end, the last message on screen.
        assertEquals(messages.getCount() - 1, messages.getLastVisiblePosition());

        // The tap shows the first of them, "New 26", and loads nothing more.
        banner.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        int first = ChatJobTest.rowTexts(messages).indexOf("New 26") + messages.getHeaderViewsCount();
        assertEquals(20, ChatJobTest.rowTexts(messages).size());
        assertTrue(messages.getFirstVisiblePosition() + ".." + messages.getLastVisiblePosition(),
                messages.getFirstVisiblePosition() <= first && first <= messages.getLastVisiblePosition());

        // A bookmark reloads the chat's rows (all 29): the list stays on the bookmarked row.
        MessageMenuJobTest.choose(messages, "Old 12", "Bookmark");
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).size() == 29));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        int marked = ChatJobTest.rowTexts(messages).indexOf("Old 12") + messages.getHeaderViewsCount();
        assertTrue(messages.getFirstVisiblePosition() + ".." + messages.getLastVisiblePosition(),
                messages.getFirstVisiblePosition() <= marked && marked <= messages.getLastVisiblePosition());

        // In the chat she never read, the tap shows its first row.
        final ListView never = com.belrazo.host.AppHost.openChat(home, "Never read").findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(never).size() == 6));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((android.view.View) never.getRootView().findViewById(R.id.unread_badge_layout)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(never.getFirstVisiblePosition() <= never.getHeaderViewsCount());
    }

    @Test
    public void olderMessagesAndEditFromTheChat() throws Exception {
        // Alice's other device has written more than a page.
        try (SecondClient alice = new SecondClient(server, "alice@example.com", "Passw0rd!")) {
            for (int i = 1; i <= 30; i++) {
                alice.comment("B1", "Line " + i);
                alice.next();
            }
        }
        Activity chat = openChatFromStart();
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Line 30")));
        List<String> shown = ChatJobTest.rowTexts(messages);
        assertEquals(20, shown.size());
        assertEquals("Line 11", shown.get(0));
        // The chat opens at its end: the last message shows.
        assertTrue(StandInServer.idleUntil(() -> messages.getLastVisiblePosition() == messages.getCount() - 1));

        // Pulling down at the list's top loads the older ones above.
        messages.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout refresh = chat.findViewById(R.id.refresh_layout);
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(refresh)).onRefresh();
        final int all = ChatJobTest.serverTexts().size();
        assertTrue(all < 40);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).size() == all));
        shown = ChatJobTest.rowTexts(messages);
        assertEquals("Welcome, Bob", shown.get(0));
        assertEquals("Line 30", shown.get(all - 1));
        assertTrue(messages.getFirstVisiblePosition() < 20);
        assertFalse(refresh.isRefreshing());

        // Bob writes while Alice reads the older ones: a banner tells of it; its tap jumps to it.
        try (SecondClient bob = new SecondClient(server, "bob@example.com", "Passw0rd!")) {
            bob.comment("B1", "Are you there?");
            bob.next();
            bob.comment("B1", "Answer, please");
            bob.next();
        }
        final android.view.View banner = chat.findViewById(R.id.new_message_badge_layout);
        assertTrue(StandInServer.idleUntil(() -> banner.getVisibility() == android.view.View.VISIBLE));
        banner.performClick();
        assertTrue(StandInServer.idleUntil(() -> messages.getLastVisiblePosition() == messages.getCount() - 1
                && ChatJobTest.rowTexts(messages).contains("Answer, please")));
        assertTrue(banner.getVisibility() != android.view.View.VISIBLE);
        // At the end, Bob's next message just follows: no banner.
        try (SecondClient bob = new SecondClient(server, "bob@example.com", "Passw0rd!")) {
            bob.comment("B1", "Hello?");
            bob.next();
        }
        assertTrue(StandInServer.idleUntil(() -> messages.getLastVisiblePosition() == messages.getCount() - 1
                && ChatJobTest.rowTexts(messages).contains("Hello?")));
        assertTrue(banner.getVisibility() != android.view.View.VISIBLE);

        // Alice edits her last line: the server and the list show the new text.
        pickFromMenu(messages, "Line 30", "Edit");
        TextView input = chat.findViewById(R.id.et_input);
        assertEquals("Line 30", input.getText().toString());
        input.setText("Line thirty");
        chat.findViewById(R.id.tv_save).performClick();
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Line thirty")));
        assertFalse(ChatJobTest.rowTexts(messages).contains("Line 30"));
        assertTrue(ChatJobTest.serverTexts().contains("Line thirty"));
        assertEquals("", input.getText().toString());

        // Saved empty, nothing is sent and the edit stays open; Cancel ends it.
        pickFromMenu(messages, "Line thirty", "Edit");
        input.setText("  ");
        chat.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.layout_edit_chat).getVisibility());
        chat.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", input.getText().toString());
        assertTrue(ChatJobTest.serverTexts().contains("Line thirty"));

        // Saved unchanged, the edit just ends: nothing is sent.
        pickFromMenu(messages, "Line thirty", "Edit");
        assertEquals("Line thirty", input.getText().toString());
        chat.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", input.getText().toString());
        assertTrue(ChatJobTest.serverTexts().contains("Line thirty"));
    }

    @Test
    public void aPlainMessageOffersNoMembers() throws Exception {
        Activity chat = openChatFromStart();
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> !ChatJobTest.rowTexts(messages).isEmpty()));
        android.widget.AutoCompleteTextView box = chat.findViewById(R.id.et_input);
        box.requestFocus();
        // Typed key by key, a message with no "@" is no mention: at no key does the box call for
        // the members' drop-down, as "@B" does below.
        for (char key : "Bob, see page one".toCharArray()) {
            box.getText().append(String.valueOf(key));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(box.getText().toString(), box.enoughToFilter());
        }
    }

    @Test
    public void replyMentionAndTypingInTheChat() throws Exception {
        // Bob has answered Alice's "Yes, please read it and sign".
        String bobsReply;
        try (SecondClient bob = new SecondClient(server, "bob@example.com", "Passw0rd!")) {
            JsonObject data = new JsonObject();
            data.addProperty("text", "Which page?");
            data.addProperty("parent", "F3");
            bobsReply = bob.request("CREATE_COMMENT", "B1", data, false).getAsJsonObject("data").get("feed_id").getAsString();
        }
        Activity chat = openChatFromStart();
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Which page?")));

        // Alice replies to it: the reply names Bob, shows under his message and the server keeps
        // it as an answer to his, mentioning him.
        pickFromMenu(messages, "Which page?", "Reply");
        final TextView input = chat.findViewById(R.id.et_input);
        assertEquals("@Bob Baker ", input.getText().toString());
        input.append("Page one");
        chat.findViewById(R.id.tv_save).performClick();
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("@Bob Baker Page one")));
        assertTrue(ChatJobTest.rowTexts(messages).indexOf("@Bob Baker Page one") > ChatJobTest.rowTexts(messages).indexOf("Which page?"));
        JsonObject reply = null;
        for (JsonObject feed : serverFeeds()) {
            if ("@Bob Baker Page one".equals(feed.get("text").getAsString())) {
                reply = feed;
            }
        }
        assertNotNull(reply);
        assertEquals(bobsReply, reply.get("parent").getAsString());
        assertEquals("U2", reply.getAsJsonArray("mentioned_user_ids").get(0).getAsString());

        // She replies to her own reply: a new message under it, not an edit of it.
        pickFromMenu(messages, "@Bob Baker Page one", "Reply");
        input.append("and two");
        chat.findViewById(R.id.tv_save).performClick();
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("@Alice Archer and two")));
        assertTrue(ChatJobTest.rowTexts(messages).contains("@Bob Baker Page one"));
        String parent = null;
        for (JsonObject feed : serverFeeds()) {
            if ("@Alice Archer and two".equals(feed.get("text").getAsString())) {
                parent = feed.get("parent").getAsString();
            }
        }
        assertEquals(reply.get("id").getAsString(), parent);

        // A long press on Bob's picture mentions him too.
        int bobsRow = ChatJobTest.rowTexts(messages).indexOf("Which page?") + messages.getHeaderViewsCount();
        messages.setSelection(bobsRow);
        shadowOf(Looper.getMainLooper()).idle();
        messages.getChildAt(bobsRow - messages.getFirstVisiblePosition()).findViewById(R.id.chat_avatar).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("@Bob Baker ", input.getText().toString());

        // "@B" offers Bob; picked, his name goes in; the sent message is in Bob's mentions.
        android.widget.AutoCompleteTextView box = (android.widget.AutoCompleteTextView) input;
        // The chat's window has the focus, as on a device (the host gives it to none).
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(chat.getWindow().getDecorView().getViewRootImpl(),
                "windowFocusChanged", org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        box.requestFocus();
        box.setText("Please check ");
        box.setSelection(box.length());
        box.getText().append("@");
        box.getText().append("B");
        // The members filtered by "B": Bob alone. (Under the host the list's drop-down does not
        // open by itself after a filter; it is opened as the box does.)
        assertTrue(StandInServer.idleUntil(() -> box.getAdapter().getCount() == 1));
        box.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        box.setListSelection(0);
        box.performCompletion();
        assertEquals("Please check @Bob Baker ", box.getText().toString());
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Please check @Bob Baker ")));
        try (SecondClient bob = new SecondClient(server, "bob@example.com", "Passw0rd!")) {
            JsonObject list = new JsonObject();
            list.addProperty("property", "mentionmes");
            JsonObject answer = bob.request("RETRIEVE_LIST", null, list, false);
            assertTrue(answer.toString(), answer.toString().contains("Please check @Bob Baker"));

            // Bob types: Alice's chat says so, until his message comes.
            JsonObject typing = new JsonObject();
            typing.addProperty("is_typing", true);
            bob.request("SET_TYPING", "B1", typing, false);
            final android.view.View indicator = chat.findViewById(R.id.typing_indicator_layout);
            final TextView typingText = chat.findViewById(R.id.typing_indicator_text);
            assertTrue(StandInServer.idleUntil(() -> indicator.getVisibility() == android.view.View.VISIBLE));
            assertEquals("Bob Baker is typing", typingText.getText().toString());
            bob.comment("B1", "Found it");
            bob.next();
            assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(messages).contains("Found it")
                    && indicator.getVisibility() != android.view.View.VISIBLE));

            // Bob types and stops: the indicator goes at once.
            bob.request("SET_TYPING", "B1", typing, false);
            assertTrue(StandInServer.idleUntil(() -> indicator.getVisibility() == android.view.View.VISIBLE));
            typing.addProperty("is_typing", false);
            bob.request("SET_TYPING", "B1", typing, false);
            assertTrue(StandInServer.idleUntil(() -> indicator.getVisibility() != android.view.View.VISIBLE));
        }
    }
}
