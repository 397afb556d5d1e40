package com.belrazo.binder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.AccountApiTest.Outcome;
import com.belrazo.binder.service.api.ChatMessageApi;
import com.belrazo.binder.service.api.ChatMessageApiImpl;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.SecondClient;
import com.belrazo.host.StandInServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The chat's messages (ChatMessageApiImpl) against the stand-in server, logged in as Alice in the
 * chat "Alice and Bob" (B1); Bob is a second connection of his own.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageApiTest extends OnStandInServer.AliceLoggedIn {

    private ChatMessageApiImpl api;

    @Before
    public void openChat() {
        api = new ChatMessageApiImpl("B1");
    }

    @After
    public void cleanup() {
        api.cleanup();
    }

    private static List<String> texts(Collection<ChatMessage> messages) {
        List<String> texts = new ArrayList<>();
        for (ChatMessage m : messages) {
            texts.add(m.getStringProperty("text"));
        }
        return texts;
    }

    private static List<String> ids(List<ChatMessage> messages) {
        List<String> ids = new ArrayList<>();
        for (ChatMessage m : messages) {
            ids.add(m.getId());
        }
        return ids;
    }

    private List<String> fetchTexts() throws Exception {
        Outcome<Collection<ChatMessage>> all = new Outcome<>();
        api.fetchMessages(all);
        return texts(all.await().result());
    }

    /** The seeded messages, oldest first; a page is the newest ones before a sequence; no such chat, no messages. */
    @Test
    public void messagesComeInOrderAndPageBackwards() throws Exception {
        List<String> all = fetchTexts();
        assertEquals("Welcome, Bob", all.get(0));
        assertEquals("Thanks, Alice. Is the plan ready?", all.get(1));

        Outcome<Collection<ChatMessage>> last = new Outcome<>();
        api.fetchMessagesPage(null, null, 2, last);
        List<ChatMessage> page = new ArrayList<>(last.await().result());
        assertEquals(all.subList(all.size() - 2, all.size()), texts(page));

        Outcome<Collection<ChatMessage>> older = new Outcome<>();
        api.fetchMessagesPage(page.get(0).getLongProperty("sequence"), 0, 10, older);
        assertEquals(all.subList(0, all.size() - 2), texts(older.await().result()));

        Outcome<Collection<ChatMessage>> noSuchChat = new Outcome<>();
        new ChatMessageApiImpl("B404").fetchMessages(noSuchChat);
        assertEquals(Integer.valueOf(404), noSuchChat.await().errorCode());
    }

    /** Read up to a message, the later messages of others are the user's unread ones in the chat list. */
    @Test
    public void readingUpToAMessageLeavesTheLaterOnesOfOthersUnread() throws Exception {
        Outcome<Collection<ChatMessage>> all = new Outcome<>();
        api.fetchMessages(all);
        List<ChatMessage> messages = new ArrayList<>(all.await().result());
        int later = 0;
        for (ChatMessage m : messages.subList(2, messages.size())) {
            later += "U1".equals(m.getStringProperty("actor")) ? 0 : 1;
        }
        Outcome<Void> read = new Outcome<>();
        api.markRead(messages.get(1).getId(), null, read);
        read.await().result();

        UserBinder chat = new UserBinder();
        chat.setObjectId("U1");
        chat.setId("B1");
        assertTrue(later > 0);
        assertEquals(later, chat.getUnreadFeedCount());
    }

    /** What the chat's listener heard. */
    private static final class Heard implements ChatMessageApi.ChatMessageListener {
        final List<ChatMessage> added = new ArrayList<>();
        final List<ChatMessage> updated = new ArrayList<>();
        final List<ChatMessage> removed = new ArrayList<>();
        boolean synced;

        public void onMessagesAdded(List<ChatMessage> messages) {
            added.addAll(messages);
        }

        public void onMessagesUpdated(List<ChatMessage> messages) {
            updated.addAll(messages);
        }

        public void onMessagesRemoved(List<ChatMessage> messages) {
            removed.addAll(messages);
        }

        public void onSynced() {
            synced = true;
        }
    }

    /** The chat's listener, once the first answer is in. */
    private Heard listen() throws Exception {
        final Heard heard = new Heard();
        BinderObject chat = new BinderObject();
        chat.setBinderId("B1");
        api.addListener(chat, heard);
        assertTrue(StandInServer.idleUntil(() -> heard.synced));
        return heard;
    }

    /** A sent text is kept by the server and pushed to Bob; Bob's reply reaches Alice's listener. */
    @Test
    public void sentTextReachesBobAndBobsReplyIsHeardLive() throws Exception {
        final Heard heard = listen();
        final int before = heard.added.size();

        try (Bob bob = new Bob()) {
            ChatMessage sent = new ChatMessage();
            Outcome<Void> sending = new Outcome<>();
            api.sendMessage(sent, null, null, "See you at ten", sending);
            sending.await().result();

            JsonObject push = bob.next();
            assertEquals(sent.getId(), push.getAsJsonObject("data").getAsJsonArray("feeds").get(0).getAsJsonObject().get("id").getAsString());
            assertEquals("See you at ten", push.getAsJsonArray("objects").get(0).getAsJsonObject()
                    .getAsJsonObject("properties").get("text").getAsString());
            List<String> kept = fetchTexts();
            assertEquals("See you at ten", kept.get(kept.size() - 1));

            bob.comment("Ten is fine");
            assertTrue(StandInServer.idleUntil(() -> heard.added.size() == before + 2));
            assertEquals("Ten is fine", heard.added.get(before + 1).getStringProperty("text"));
            assertEquals("U2", heard.added.get(before + 1).getStringProperty("actor"));
        }
    }

    /** Alice edits, bookmarks and removes her own message; she may not edit Bob's. */
    @Test
    public void ownMessageIsEditedBookmarkedAndRemoved() throws Exception {
        final Heard heard = listen();
        ChatMessage mine = new ChatMessage();
        Outcome<Void> sent = new Outcome<>();
        api.sendMessage(mine, null, null, "Draft", sent);
        sent.await().result();

        Outcome<Void> edited = new Outcome<>();
        api.updateMessage(mine, "Final", 0, null, edited);
        edited.await().result();
        assertTrue(StandInServer.idleUntil(() -> ids(heard.updated).contains(mine.getId())));
        assertTrue(mine.getBooleanProperty("is_modified"));
        List<String> texts = fetchTexts();
        assertEquals("Final", texts.get(texts.size() - 1));

        Outcome<Void> bookmarked = new Outcome<>();
        api.setFavorite(mine, true, bookmarked);
        bookmarked.await().result();
        assertTrue(mine.getBooleanProperty("is_favorite"));
        assertTrue(favorites().contains(mine.getId()));

        Outcome<Void> unbookmarked = new Outcome<>();
        api.setFavorite(mine, false, unbookmarked);
        unbookmarked.await().result();
        assertFalse(favorites().contains(mine.getId()));

        Outcome<Void> removed = new Outcome<>();
        api.removeMessage(mine, removed);
        removed.await().result();
        assertTrue(StandInServer.idleUntil(() -> ids(heard.removed).contains(mine.getId())));
        assertFalse(fetchTexts().contains("Final"));

        ChatMessage bobs = new ChatMessage();
        bobs.setObjectId("B1");
        bobs.setId("F2");
        Outcome<Void> notHers = new Outcome<>();
        api.updateMessage(bobs, "Changed", 0, null, notHers);
        assertEquals(Integer.valueOf(403), notHers.await().errorCode());
    }

    /** The ids of the user's favorites list (RETRIEVE_LIST favorites). */
    private static List<String> favorites() throws Exception {
        final List<String> ids = new ArrayList<>();
        final boolean[] done = {false};
        com.belrazo.isdk.protocol.Request req = new com.belrazo.isdk.protocol.Request("RETRIEVE_LIST");
        req.setObjectId(SdkEnv.getSdk().getUserId());
        req.setParam("property", "favorites");
        SdkEnv.getSdk().sendRequest(req, new com.belrazo.isdk.SdkClient.ResponseCallback() {
            @Override
            public void onResponse(com.belrazo.isdk.protocol.ResponseStatus status, String requestId) {
                for (com.belrazo.isdk.protocol.ResponseData f : status.getData().getList("favorites")) {
                    ids.add(f.getString("id"));
                }
                done[0] = true;
            }
        });
        assertTrue(StandInServer.idleUntil(() -> done[0]));
        return ids;
    }

    /** Bob on a connection of his own, subscribed to the chat's feeds. */
    private static final class Bob implements AutoCloseable {
        private final SecondClient client = new SecondClient(server, "bob@example.com", "Passw0rd!");

        Bob() throws Exception {
            JsonObject feeds = new JsonObject();
            feeds.addProperty("property", "feeds");
            assertEquals("SUCCESS", client.request("RETRIEVE_LIST", "B1", feeds, true).get("code").getAsString());
        }

        void comment(String text) throws Exception {
            client.comment("B1", text);
        }

        JsonObject next() throws Exception {
            return client.next();
        }

        @Override
        public void close() throws Exception {
            client.close();
        }
    }
}
