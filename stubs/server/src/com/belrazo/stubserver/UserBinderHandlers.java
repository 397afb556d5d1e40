// Stand-in for the app's server: one binder as its member sees it.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * RETRIEVE_USER_BINDER: object_id = the user, item_id = the binder. A binder the logged-in user is
 * not a member of is answered 404, like an unknown one; the binder's properties go to the client's
 * store as an item of the user's object, with its "members" and "recordings" (ids; each member's
 * user record and each recording go along as items of the user's object, as they do with the
 * binder list's entries), and as the binder's own object (ConversationHandlers).
 */
final class UserBinderHandlers {
    private UserBinderHandlers() {
    }

    static void register(StubServer s) {
        s.register("RETRIEVE_USER_BINDER", UserBinderHandlers::retrieve);
    }

    private static void retrieve(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject binder = c.itemId == null ? null : c.state.binders.get(c.itemId);
        if (binder == null || !State.contains(State.arr(binder, "_members"), me)) {
            throw new StubServer.Fail(404, "no binder " + c.itemId);
        }
        JsonObject answer = entry(c.state, binder, me);
        answer.add("members", State.arr(binder, "_members").deepCopy());
        JsonArray recordings = new JsonArray();
        for (JsonElement r : State.arr(binder, "_recordings")) {
            recordings.add(State.str(r.getAsJsonObject(), "id"));
            c.objects.add(me, State.str(r.getAsJsonObject(), "id"), r.getAsJsonObject());
        }
        answer.add("recordings", recordings);
        addEntry(c.objects, c.state, me, c.itemId, answer);
        ConversationHandlers.binderObjects(c.state, c.objects, binder, me);
        c.subscribeTo("binder:" + c.itemId);
    }

    /** The binder's entry as an item of the user's object, with its members' user records. */
    static void addEntry(ObjectList objects, State state, String user, String binderId, JsonObject entry) {
        for (JsonElement m : State.arr(state.binders.get(binderId), "_members")) {
            JsonObject member = state.users.get(m.getAsString());
            if (member != null) {
                objects.add(user, m.getAsString(), member);
            }
        }
        objects.add(user, binderId, entry);
    }

    /** The binder as that user's list carries it (HomeHandlers.entry: starred, pending, unread). */
    static JsonObject entry(State state, JsonObject binder, String user) {
        return HomeHandlers.entry(state, user, binder);
    }
}
