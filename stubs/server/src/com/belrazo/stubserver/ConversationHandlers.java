// Stand-in for the app's server: the settings a user keeps for one conversation, and a binder's
// own object with its members.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * UPDATE_BINDER_NOTIFICATION_LEVEL (object_id = the user, item_id = a binder the user is a member
 * of; data notification_level): keeps the user's level for the binder and answers the binder's
 * entry in the user's list with "notification_level".
 * A binder's own object (object_id = the binder) carries its properties, "members" (user ids),
 * "owner", "todos" (ids) and, for the member asking, "is_owner"; its members and to-dos are its
 * items. RETRIEVE_USER_BINDER subscribed hears it on "binder:<id>" whenever it changes.
 * INVITE_BINDER_MEMBERS (object_id = the binder; emails, user_ids, unique_ids): adds the known
 * users that are not members yet; 409 when none is added. REMOVE_BINDER_MEMBER (user_id), only
 * by the owner. RETRIEVE_BINDER_SETTINGS: "settings" {has_board_owner_delegate} from the org, and
 * "tags" (key to value) the binder keeps as "_tags", when it has them.
 */
final class ConversationHandlers {
    private ConversationHandlers() {
    }

    static void register(StubServer s) {
        s.register("UPDATE_BINDER_NOTIFICATION_LEVEL", ConversationHandlers::updateNotificationLevel);
        s.register("INVITE_BINDER_MEMBERS", ConversationHandlers::inviteMembers);
        s.register("REMOVE_BINDER_MEMBER", ConversationHandlers::removeMember);
        s.register("RETRIEVE_BINDER_SETTINGS", ConversationHandlers::settings);
    }

    /** The binder's owner: the one named, else its first member; a 1:1 chat's two peers have none. */
    static String owner(JsonObject binder) {
        if ("true".equals(State.str(binder, "is_one_to_one"))) {
            return null;
        }
        JsonArray members = State.arr(binder, "_members");
        String owner = State.str(binder, "owner");
        return owner != null ? owner : members.size() > 0 ? members.get(0).getAsString() : null;
    }

    /** A member's user properties as an item of the binder. */
    static JsonObject memberItem(State state, JsonObject binder, String userId, String viewer) {
        JsonObject user = state.users.get(userId);
        JsonObject props = new JsonObject();
        props.addProperty("user_id", userId);
        if (user != null) {
            props.addProperty("name", (State.str(user, "first_name") + " " + State.str(user, "last_name")).trim());
            props.addProperty("email", State.str(user, "email"));
            props.addProperty("org_id", State.str(user, "org_id"));
        }
        props.addProperty("access_type", userId.equals(owner(binder)) ? "owner" : "editor");
        if (viewer != null) {
            props.addProperty("is_myself", userId.equals(viewer));
        }
        return props;
    }

    /**
     * The binder's record as viewer sees it: a 1:1 chat (_titles: each member's other) with no name
     * a member gave it (a blank one is none) is named after the other as they are named now; for
     * every member at once (null) it goes unnamed, so each keeps their own name.
     */
    static JsonObject seenBy(State state, JsonObject binder, String viewer) {
        JsonObject seen = binder.deepCopy();
        JsonObject titles = binder.getAsJsonObject("_titles");
        if (titles == null || !State.str(binder, "name").trim().isEmpty()) {
            return seen;
        } else if (viewer == null) {
            seen.remove("name");
        } else if (titles.has(viewer)) {
            seen.addProperty("name", ListHandlers.title(state, titles.get(viewer).getAsString()));
        }
        return seen;
    }

    /** The binder's own object and its items, as viewer sees them (null: what every member sees). */
    static ObjectList binderObjects(State state, ObjectList objects, JsonObject binder, String viewer) {
        String bid = State.str(binder, "id");
        JsonObject own = seenBy(state, binder, viewer);
        own.add("members", State.arr(binder, "_members").deepCopy());
        own.addProperty("owner", owner(binder));
        JsonArray todoIds = new JsonArray();
        for (JsonElement t : State.arr(binder, "_todos")) {
            todoIds.add(State.str(t.getAsJsonObject(), "id"));
            objects.add(bid, State.str(t.getAsJsonObject(), "id"), t.getAsJsonObject());
        }
        own.add("todos", todoIds);
        if (viewer != null) {
            own.addProperty("is_owner", viewer.equals(owner(binder)));
        }
        objects.add(bid, "", own);
        for (JsonElement m : State.arr(binder, "_members")) {
            objects.add(bid, m.getAsString(), memberItem(state, binder, m.getAsString(), viewer));
        }
        return objects;
    }

    /** Tells the binder's subscribers and the users whose lists it joins or leaves. */
    static void binderChanged(Call c, JsonObject binder, String joined, String left) {
        String bid = State.str(binder, "id");
        JsonObject data = new JsonObject();
        data.addProperty("binder_id", bid);
        c.publish("binder:" + bid, data, binderObjects(c.state, new ObjectList(), binder, null));
        if (joined != null) {
            ObjectList entry = new ObjectList();
            UserBinderHandlers.addEntry(entry, c.state, joined, bid, UserBinderHandlers.entry(c.state, binder, joined));
            c.publish("user_binders:" + joined, BinderUiHandlers.ops("user_binders", bid, "ADD"), entry);
        }
        if (left != null) {
            c.publish("user_binders:" + left, BinderUiHandlers.ops("user_binders", bid, "DELETE"), new ObjectList());
        }
    }

    private static void inviteMembers(Call c) throws StubServer.Fail {
        JsonObject binder = BinderUiHandlers.memberBinder(c, c.objectId);
        JsonArray members = State.arr(binder, "_members");
        String[][] kinds = {{"emails", "email"}, {"user_ids", "id"}, {"unique_ids", "unique_id"}};
        int added = 0;
        for (String[] kind : kinds) {
            for (JsonElement e : c.array(kind[0])) {
                for (JsonObject u : c.state.users.values()) {
                    String userId = State.str(u, "id");
                    if (u.has(kind[1]) && e.getAsString().equalsIgnoreCase(u.get(kind[1]).getAsString())
                            && !State.contains(members, userId)) {
                        members.add(userId);
                        added++;
                        binderChanged(c, binder, userId, null);
                    }
                }
            }
        }
        if (added == 0) {
            throw new StubServer.Fail(409, "already members");
        }
    }

    private static void removeMember(Call c) throws StubServer.Fail {
        JsonObject binder = BinderUiHandlers.memberBinder(c, c.objectId);
        if (!c.meId().equals(owner(binder))) {
            throw new StubServer.Fail(403, "only the owner removes members");
        }
        String userId = c.need("user_id");
        JsonArray members = State.arr(binder, "_members");
        for (JsonElement m : members) {
            if (userId.equals(m.getAsString())) {
                members.remove(m);
                binderChanged(c, binder, null, userId);
                return;
            }
        }
        throw new StubServer.Fail(404, "not a member " + userId);
    }

    private static void settings(Call c) throws StubServer.Fail {
        JsonObject binder = BinderUiHandlers.memberBinder(c, c.objectId);
        JsonObject org = c.state.orgOf(c.me());
        JsonObject settings = new JsonObject();
        settings.addProperty("has_board_owner_delegate", org != null && org.has("org_has_board_owner_delegate")
                && org.get("org_has_board_owner_delegate").getAsBoolean());
        if (binder.has("_tags")) {
            settings.add("tags", binder.get("_tags"));
        }
        c.data().add("settings", settings);
    }

    private static void updateNotificationLevel(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject binder = c.state.binder(c.itemId);
        if (!State.contains(State.arr(binder, "_members"), me)) {
            throw new StubServer.Fail(403, "not a member of " + c.itemId);
        }
        int level = c.integer("notification_level", 0);
        State.obj(binder, "_notification_levels").addProperty(me, level);
        JsonObject entry = new JsonObject();
        entry.addProperty("notification_level", level);
        c.objects.add(me, c.itemId, entry);
    }
}
