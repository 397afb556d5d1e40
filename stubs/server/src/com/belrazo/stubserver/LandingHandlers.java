// Stand-in for the app's server: the requests of the landing's screens (live-support chat, meet
// deletion), answered from the server's state.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * CREATE_LIVE_CHAT (data name): a new live-connect (ACD) binder of that name whose only member is
 * the logged-in user, connecting (acd_status 10) until an agent takes it; answers binder_id and
 * pushes the binder to the user's binder list.
 * DELETE_BINDER (item_id = the binder): removes a binder the logged-in user is a member of (a
 * meet: its host only, else 403); each member's binder list is pushed the deletion.
 * UPDATE_USER_BINDER (item_id = the binder; data is_favorite): stars or unstars the binder for the
 * logged-in user. ACCEPT_BINDER (item_id = the binder): the user accepts the invitation into it.
 * Both answer the user's entry of the binder (is_favorite, is_pending as this user sees them).
 */
final class LandingHandlers {
    private LandingHandlers() {
    }

    static void register(StubServer s) {
        s.register("CREATE_LIVE_CHAT", LandingHandlers::createLiveChat);
        s.register("DELETE_BINDER", LandingHandlers::deleteBinder);
        s.register("UPDATE_USER_BINDER", LandingHandlers::updateUserBinder);
        s.register("ACCEPT_BINDER", LandingHandlers::acceptBinder);
    }

    private static void updateUserBinder(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject b = memberBinder(c, me);
        JsonArray favorites = State.arr(b, "_favorites");
        boolean favorite = c.bool("is_favorite");
        JsonElement mine = find(favorites, me);
        if (favorite && mine == null) {
            favorites.add(me);
        } else if (!favorite && mine != null) {
            favorites.remove(mine);
        }
        answerEntry(c, me, b);
    }

    private static void acceptBinder(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject b = memberBinder(c, me);
        JsonElement pending = find(State.arr(b, "_pending"), me);
        if (pending != null) {
            State.arr(b, "_pending").remove(pending);
        }
        answerEntry(c, me, b);
    }

    /** The binder of the request's item, which the user must be a member of. */
    private static JsonObject memberBinder(Call c, String me) throws StubServer.Fail {
        JsonObject b = c.state.binder(c.itemId);
        if (!State.contains(State.arr(b, "_members"), me)) {
            throw new StubServer.Fail(403, "not a member of " + c.itemId);
        }
        return b;
    }

    private static JsonElement find(JsonArray ids, String id) {
        for (JsonElement e : ids) {
            if (id.equals(e.getAsString())) {
                return e;
            }
        }
        return null;
    }

    /** Answers and pushes the user's entry of the binder as this user sees it. */
    private static void answerEntry(Call c, String me, JsonObject b) {
        JsonObject entry = HomeHandlers.entry(c.state, me, b);
        c.objects.add(me, c.itemId, entry);
        ObjectList objects = new ObjectList();
        objects.add(me, c.itemId, entry);
        c.publish("user_binders:" + me, listOp(c.itemId, "UPDATE"), objects);
    }

    private static void createLiveChat(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject b = c.state.newBinder(c.need("name"), me);
        b.addProperty("is_acd", true);
        b.addProperty("acd_status", 10);
        String id = b.get("id").getAsString();
        c.data().addProperty("binder_id", id);
        ObjectList objects = new ObjectList();
        objects.add(me, id, b);
        c.publish("user_binders:" + me, listOp(id, "ADD"), objects);
    }

    private static void deleteBinder(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject b = c.state.binder(c.itemId);
        JsonArray members = State.arr(b, "_members");
        if (!State.contains(members, me)) {
            throw new StubServer.Fail(403, "not a member of " + c.itemId);
        }
        MeetHandlers.needHost(c, b);
        c.state.binders.remove(c.itemId);
        for (JsonElement m : members) {
            c.publish("user_binders:" + m.getAsString(), listOp(c.itemId, "DELETE"), new ObjectList());
        }
    }

    private static JsonObject listOp(String id, String operation) {
        JsonObject op = new JsonObject();
        op.addProperty("id", id);
        op.addProperty("operation", operation);
        JsonArray ops = new JsonArray();
        ops.add(op);
        JsonObject push = new JsonObject();
        push.add("user_binders", ops);
        return push;
    }
}
