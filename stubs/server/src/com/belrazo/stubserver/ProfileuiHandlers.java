// Stand-in for the app's server: creating a conversation (binder) for the caller and the users it names,
// and a user's presence.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.belrazo.stubserver.State.contains;
import static com.belrazo.stubserver.State.str;

/** Request types of the invite-link and profile screens (BinderInteractor, core.PresenceManager). */
final class ProfileuiHandlers {
    private ProfileuiHandlers() {
    }

    static void register(StubServer s) {
        s.register("CREATE_BINDER", ProfileuiHandlers::createBinder);
        s.register("QUERY_USER_PRESENCE", ProfileuiHandlers::queryPresence);
    }

    /**
     * A new binder whose members are the caller and every known user of user_ids (404 for an
     * unknown one); its name is the given name, else it lists the members' names (a 1:1 one is named
     * for each of the two after the other). Answers board_id;
     * each member's binder list hears it added. A 1:1 one (not is_group) becomes the chat of the
     * two users' relation when that has none.
     */
    private static void createBinder(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonArray members = new JsonArray();
        members.add(me);
        StringBuilder name = new StringBuilder(str(c.state.users.get(me), "name"));
        JsonElement ids = c.get("user_ids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                String userId = e.getAsString();
                JsonObject user = c.state.users.get(userId);
                if (user == null) {
                    throw new StubServer.Fail(404, "no user " + userId);
                }
                if (!contains(members, userId)) {
                    members.add(userId);
                    name.append(", ").append(str(user, "name"));
                }
            }
        }
        JsonObject binder = new JsonObject();
        String id = c.state.newId("B");
        binder.addProperty("id", id);
        binder.addProperty("name", c.str("name") != null ? c.str("name") : name.toString());
        binder.addProperty("created_time", System.currentTimeMillis());
        binder.add("_members", members);
        binder.add("_feeds", new JsonArray());
        c.state.binders.put(id, binder);
        if (c.str("name") == null && !c.bool("is_group") && members.size() == 2) {
            ListHandlers.titled(binder, me, members.get(1).getAsString());
        }
        HomeHandlers.pushAdded(c, binder);
        if (!c.bool("is_group")) {
            ListHandlers.chatMade(c, binder);
        }
        c.data().addProperty("board_id", id);
    }

    /**
     * The presence of the user named by object_id (404 for an unknown one): 100 (available) while
     * a connection is logged in as that user, else 0 (offline).
     */
    private static void queryPresence(Call c) throws StubServer.Fail {
        c.meId();
        if (c.objectId == null || !c.state.users.containsKey(c.objectId)) {
            throw new StubServer.Fail(404, "no user " + c.objectId);
        }
        TransactionPresenceHandlers.presence(c, c.state.users.get(c.objectId),
                c.server.isOnline(c.objectId));
    }
}
