// Stand-in for the app's server: looking a user up by e-mail, posting a text message to a binder
// changing a binder's name, times and options, and scheduling meets with invitees.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.belrazo.stubserver.State.arr;
import static com.belrazo.stubserver.State.contains;
import static com.belrazo.stubserver.State.str;

/** Request types of the invite-a-client screens (RelationApi, ChatServiceImpl, MessageInteractorImpl). */
final class PeopleHandlers {
    private PeopleHandlers() {
    }

    static void register(StubServer s) {
        s.register("READ_USER_BY_EMAIL", PeopleHandlers::readUserByEmail);
        s.register("CREATE_COMMENT", PeopleHandlers::createComment);
        s.register("UPDATE_BINDER", PeopleHandlers::updateBinder);
        s.register("SCHEDULE_MEET", PeopleHandlers::scheduleMeet);
        s.register("INVITE_MEET_MEMBERS", PeopleHandlers::inviteMeetMembers);
    }

    /** 404: no user has that e-mail. The user's record comes as an item of the caller's object. */
    private static void readUserByEmail(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject user = c.state.userByEmail(c.need("email"));
        if (user == null) {
            throw new StubServer.Fail(404, "no user " + c.str("email"));
        }
        String userId = str(user, "id");
        c.objects.add(me, userId, user);
        c.data().addProperty("user_id", userId);
    }

    /** A text message of the caller in a binder it is a member of; pushed on feeds:<binder>. */
    private static void createComment(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject b = c.state.binders.get(c.objectId);
        if (b == null || !contains(arr(b, "_members"), me)) {
            throw new StubServer.Fail(404, "no binder " + c.objectId);
        }
        String bid = str(b, "id");
        JsonObject feed = new JsonObject();
        String feedId = c.state.newId("F");
        feed.addProperty("id", feedId);
        feed.addProperty("type", "COMMENT");
        feed.addProperty("actor", me);
        feed.addProperty("text", c.need("text"));
        feed.addProperty("created_time", System.currentTimeMillis());
        feed.addProperty("sequence", arr(b, "_feeds").size() + 1);
        ChatInputHandlers.commentExtras(c, b, feed);
        arr(b, "_feeds").add(feed);
        HomeHandlers.feedAdded(c, b, me);
        JsonArray ops = new JsonArray();
        ops.add(ProfileHandlers.op(feedId, "ADD"));
        JsonObject data = new JsonObject();
        data.add("feeds", ops);
        c.publish("feeds:" + bid, data, new ObjectList().add(bid, feedId, feed));
        c.data().addProperty("feed_id", feedId);
    }

    /**
     * The given fields of a binder the caller is a member of; the password stays on the server.
     * Each member's binder list is pushed the change; a renamed meet's message in its chat too.
     */
    private static void updateBinder(Call c) throws StubServer.Fail {
        JsonObject b = c.state.binders.get(c.objectId);
        if (b == null || !contains(arr(b, "_members"), c.meId())) {
            throw new StubServer.Fail(404, "no binder " + c.objectId);
        }
        MeetHandlers.needHost(c, b);
        for (String key : new String[]{"name", "agenda", "start_time", "end_time", "timezone", "is_recording_enabled"}) {
            if (c.get(key) != null) {
                b.add(key, c.get(key));
            }
        }
        if (c.get("password") != null) {
            b.add("_password", c.get("password"));
        }
        // The binder's own properties a client edits (the chat's description).
        com.google.gson.JsonElement properties = c.get("properties");
        if (properties != null && properties.isJsonObject() && properties.getAsJsonObject().has("description")) {
            b.add("description", properties.getAsJsonObject().get("description"));
        }
        ConversationHandlers.binderChanged(c, b, null, null);
        for (com.google.gson.JsonElement m : arr(b, "_members")) {
            publishEntry(c, m.getAsString(), b, "UPDATE");
        }
        JsonObject chat = c.get("name") == null ? null : c.state.binders.get(str(b, "binder_id"));
        for (com.google.gson.JsonElement e : chat == null ? new JsonArray() : arr(chat, "_feeds")) {
            // A meet scheduled in a chat: its message there shows the new name.
            JsonObject f = e.getAsJsonObject();
            if (f.has("feed_type") && f.get("feed_type").getAsInt() == 9 && c.objectId.equals(str(f, "meet_id"))) {
                f.add("text", c.get("name"));
                ListHandlers.push(c, "feeds:" + str(chat, "id"), "feeds", str(chat, "id"), str(f, "id"), f, "UPDATE");
            }
        }
    }

    /**
     * A meet binder of the caller (its owner and host) with the given topic, times and options;
     * answers its board_id and pushes it to the caller's binder list. Scheduled in a chat
     * (binder_id), a meet message (feed_type 9) shows it there.
     */
    private static void scheduleMeet(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject chat = c.str("binder_id") == null ? null : BinderUiHandlers.memberBinder(c, c.str("binder_id"));
        JsonObject b = c.state.newBinder(c.need("name"), me);
        b.addProperty("is_meet", true);
        b.addProperty("owner", me);
        b.addProperty("meet_host_id", me);
        for (String key : new String[]{"start_time", "end_time", "timezone", "agenda", "calendar_sync", "binder_id"}) {
            if (c.get(key) != null) {
                b.add(key, c.get(key));
            }
        }
        if (c.get("password") != null) {
            b.add("_password", c.get("password"));
        }
        MeetHandlers.keyMeet(c.state, b);
        String bid = str(b, "id");
        c.objects.add(me, bid, b);
        c.data().addProperty("board_id", bid);
        publishEntry(c, me, b, "ADD");
        if (chat != null) {
            JsonObject feed = ListHandlers.newFeed(c, chat);
            feed.addProperty("type", "FEED");
            feed.addProperty("feed_type", 9);
            feed.addProperty("meet_id", bid);
            feed.addProperty("text", str(b, "name"));
            HomeHandlers.feedAdded(c, chat, me);
            ListHandlers.push(c, "feeds:" + str(chat, "id"), "feeds", str(chat, "id"), str(feed, "id"), feed, "ADD");
        }
    }

    /** Pushes the binder to the user's binder list (user_binders:<user>) as that user sees it. */
    static void publishEntry(Call c, String user, JsonObject b, String operation) {
        String bid = str(b, "id");
        ObjectList objects = new ObjectList();
        UserBinderHandlers.addEntry(objects, c.state, user, bid, UserBinderHandlers.entry(c.state, b, user));
        c.publish("user_binders:" + user, BinderUiHandlers.ops("user_binders", bid, operation), objects);
    }

    /**
     * Adds the known users among the invitees (by e-mail, user id, unique id or phone number) to a
     * meet binder of the caller, pending until they accept (ACCEPT_BINDER), and pushes it to their
     * binder lists; answers how many were added, with their user objects. Teams have no users here.
     */
    private static void inviteMeetMembers(Call c) throws StubServer.Fail {
        JsonObject b = c.state.binders.get(c.objectId);
        if (b == null || !contains(arr(b, "_members"), c.meId())) {
            throw new StubServer.Fail(404, "no binder " + c.objectId);
        }
        JsonArray members = arr(b, "_members");
        int added = 0;
        String[][] kinds = {{"emails", "email"}, {"user_ids", "id"}, {"unique_ids", "unique_id"}, {"phones", "phone_number"}};
        for (String[] kind : kinds) {
            if (c.get(kind[0]) == null || !c.get(kind[0]).isJsonArray()) {
                continue;
            }
            for (com.google.gson.JsonElement e : c.get(kind[0]).getAsJsonArray()) {
                for (JsonObject u : c.state.users.values()) {
                    if (u.has(kind[1]) && e.getAsString().equalsIgnoreCase(u.get(kind[1]).getAsString())
                            && !contains(members, str(u, "id"))) {
                        members.add(str(u, "id"));
                        arr(b, "_pending").add(str(u, "id"));
                        publishEntry(c, str(u, "id"), b, "ADD");
                        added++;
                        MeetHandlers.ring(c, b, u);
                        c.objects.add(str(u, "id"), "", u);
                    }
                }
            }
        }
        c.data().addProperty("added", added);
    }
}
