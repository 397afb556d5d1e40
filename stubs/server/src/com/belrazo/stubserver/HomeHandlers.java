// Stand-in for the app's server: what each member's entry of a binder in the binder list says for
// that member (starred, pending, unread feeds, permission).
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A user's entry of a binder ("user_binders" items) is the binder's record as that user sees it:
 * is_favorite, is_pending, for its owner (who alone manages it) permission_level 10, and
 * unread_feed_count and read_time (ChatHandlers.unread: the feeds of others after the one the user
 * has read up to, and when that one was made). A new feed raises the count for every member but its
 * actor, and USER_BATCH_CLEAR_USERBOARD_UNREAD_BADGE clears it for the caller; each change is pushed
 * to that member's binder list as an UPDATE. A confirmed relation (CONFIRM_RELATION, or a business
 * card's Connect) makes its two users each other's contacts.
 */
final class HomeHandlers {
    private HomeHandlers() {
    }

    /** The binder's record as the user's list shows it. */
    static JsonObject entry(State state, String userId, JsonObject binder) {
        JsonObject entry = ConversationHandlers.seenBy(state, binder, userId);
        entry.addProperty("is_favorite", State.contains(State.arr(binder, "_favorites"), userId));
        entry.addProperty("is_pending", State.contains(State.arr(binder, "_pending"), userId));
        JsonObject unread = ChatHandlers.unread(binder, userId);
        entry.add("unread_feed_count", unread.get("unread_feed_count"));
        entry.add("read_time", unread.get("read_time"));
        if (userId.equals(ConversationHandlers.owner(binder))) {
            entry.addProperty("permission_level", 10);
        }
        return entry;
    }

    /** Pushes the user's entry of the binder to the user's binder list. */
    static void pushEntry(Call c, String userId, JsonObject binder) {
        String id = State.str(binder, "id");
        c.publish("user_binders:" + userId, listPush("user_binders", id, "UPDATE"),
                new ObjectList().add(userId, id, entry(c.state, userId, binder)));
    }

    /** A new binder: each member's entry is pushed to that member's binder list as added. */
    static void pushAdded(Call c, JsonObject binder) {
        String id = State.str(binder, "id");
        for (JsonElement m : State.arr(binder, "_members")) {
            c.publish("user_binders:" + m.getAsString(), listPush("user_binders", id, "ADD"),
                    new ObjectList().add(m.getAsString(), id, entry(c.state, m.getAsString(), binder)));
        }
    }

    /** A feed of the actor was stored in the binder: each other member's entry, one more unread, is pushed. */
    static void feedAdded(Call c, JsonObject binder, String actorId) {
        for (JsonElement m : State.arr(binder, "_members")) {
            if (!m.getAsString().equals(actorId)) {
                pushEntry(c, m.getAsString(), binder);
            }
        }
    }

    /** A confirmed relation: its two users become each other's contacts (pushed to their contact lists). */
    static void connect(Call c, JsonObject relation) {
        String owner = State.str(relation, "_owner");
        String user = State.str(relation, "user_id");
        addContact(c, owner, user);
        addContact(c, user, owner);
    }

    private static void addContact(Call c, String userId, String contactId) {
        JsonObject user = c.state.users.get(userId);
        JsonObject contact = c.state.users.get(contactId);
        if (user == null || contact == null || State.contains(State.arr(user, "_contacts"), contactId)) {
            return;
        }
        State.arr(user, "_contacts").add(contactId);
        c.publish("contacts:" + userId, listPush("contacts", contactId, "ADD"),
                new ObjectList().add(userId, contactId, contact));
    }

    /** A list's push: "<property>": [{id, operation}]. */
    private static JsonObject listPush(String property, String id, String operation) {
        JsonArray ops = new JsonArray();
        ops.add(ProfileHandlers.op(id, operation));
        JsonObject push = new JsonObject();
        push.add(property, ops);
        return push;
    }
}
