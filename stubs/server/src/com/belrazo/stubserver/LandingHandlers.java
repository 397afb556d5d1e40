// Stand-in for the app's server: the requests of the landing's screens (live-support chat, meet
// deletion), answered from the server's state.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * CREATE_LIVE_CHAT (data name): a new binder of that name whose only member is the logged-in user;
 * answers binder_id and pushes the binder to the user's binder list.
 * DELETE_BINDER (item_id = the binder): removes a binder the logged-in user is a member of; each
 * member's binder list is pushed the deletion.
 */
final class LandingHandlers {
    private LandingHandlers() {
    }

    static void register(StubServer s) {
        s.register("CREATE_LIVE_CHAT", LandingHandlers::createLiveChat);
        s.register("DELETE_BINDER", LandingHandlers::deleteBinder);
    }

    private static void createLiveChat(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject b = c.state.newBinder(c.need("name"), me);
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
