// Stand-in for the app's server: a user's binder list and the users of a meet room.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * RETRIEVE_LIST property "user_binders" (object_id = the user): the binders whose members include
 * the logged-in user, as "user_binders": [{id}] with each binder's properties as an item of the
 * user's object; subscribed, it is pushed "user_binders": [{id, operation}] when the list changes.
 * DECLINE_BINDER (item_id = the binder): the user leaves the binder, which leaves the list.
 * RETRIEVE_LIST property "room_users" (object_id = a meet room's binder): the users in the room,
 * "room_users": [{id}] (ids are user ids); CREATE_ROOM_USER (object_id = the room) puts the
 * logged-in user in, which is pushed to the list's subscribers.
 * RETRIEVE_LIST property "files" (object_id = a binder the user is a member of, optional
 * parent_id): the binder's files in that folder (all files without it), "files": [{id}] with each
 * file as an item of the binder; subscribed, it hears the binder's file pushes.
 * RETRIEVE_BINDER_ENTITY (object_id = a binder, data sequence): the binder's feeds, to-dos and
 * files counted in that order from 1; answers the one at that place as {type feed|todo|file, id}.
 * SYNC_LOCAL_BINDER (object_id = a binder made on the device): the server's binder of that id,
 * made with the user as its member when it is new; answers board_id.
 */
final class BinderUiHandlers {
    private BinderUiHandlers() {
    }

    static void register(StubServer s) {
        s.registerList("user_binders", BinderUiHandlers::retrieve);
        s.register("DECLINE_BINDER", BinderUiHandlers::decline);
        s.registerList("room_users", BinderUiHandlers::roomUsers);
        s.register("CREATE_ROOM_USER", BinderUiHandlers::createRoomUser);
        s.registerList("files", BinderUiHandlers::files);
        s.register("RETRIEVE_BINDER_ENTITY", BinderUiHandlers::entityBySequence);
        s.register("SYNC_LOCAL_BINDER", BinderUiHandlers::syncLocal);
    }

    private static void entityBySequence(Call c) throws StubServer.Fail {
        JsonObject binder = c.state.binder(c.objectId);
        if (!State.contains(State.arr(binder, "_members"), c.meId())) {
            throw new StubServer.Fail(403, "not a member of " + c.objectId);
        }
        int sequence = c.integer("sequence", 0);
        int n = 0;
        String[][] kinds = {{"_feeds", "feed"}, {"_todos", "todo"}, {"_files", "file"}};
        for (String[] kind : kinds) {
            for (JsonElement e : State.arr(binder, kind[0])) {
                if (++n == sequence) {
                    c.data().addProperty("type", kind[1]);
                    c.data().addProperty("id", State.str(e.getAsJsonObject(), "id"));
                    c.objects.add(c.objectId, State.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
                    return;
                }
            }
        }
        throw new StubServer.Fail(404, "no entity " + sequence);
    }

    private static void syncLocal(Call c) throws StubServer.Fail {
        String me = c.meId();
        String id = c.objectId;
        if (id == null || id.isEmpty()) {
            throw new StubServer.Fail(400, "no binder");
        }
        JsonObject binder = c.state.binders.get(id);
        if (binder == null) {
            binder = new JsonObject();
            binder.addProperty("id", id);
            binder.addProperty("created_time", System.currentTimeMillis());
            JsonArray members = new JsonArray();
            members.add(me);
            binder.add("_members", members);
            c.state.binders.put(id, binder);
        }
        c.data().addProperty("board_id", id);
    }

    private static void files(Call c) throws StubServer.Fail {
        JsonObject binder = c.state.binder(c.objectId);
        if (!State.contains(State.arr(binder, "_members"), c.meId())) {
            throw new StubServer.Fail(403, "not a member of " + c.objectId);
        }
        String parent = c.str("parent_id");
        JsonArray ids = new JsonArray();
        for (JsonElement e : State.arr(binder, "_files")) {
            JsonObject f = e.getAsJsonObject();
            if (parent != null && !parent.equals(State.str(f, "parent_id"))) {
                continue;
            }
            JsonObject id = new JsonObject();
            id.addProperty("id", State.str(f, "id"));
            ids.add(id);
            c.objects.add(c.objectId, State.str(f, "id"), f);
        }
        c.data().add("files", ids);
        c.subscribeTo("files:" + c.objectId);
    }

    private static void roomUsers(Call c) throws StubServer.Fail {
        JsonObject room = c.state.binder(c.objectId);
        JsonArray ids = new JsonArray();
        for (JsonElement u : State.arr(room, "_room_users")) {
            JsonObject id = new JsonObject();
            id.addProperty("id", u.getAsString());
            ids.add(id);
        }
        c.data().add("room_users", ids);
        c.subscribeTo("room_users:" + c.objectId);
    }

    private static void createRoomUser(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject room = c.state.binder(c.objectId);
        JsonArray users = State.arr(room, "_room_users");
        if (State.contains(users, me)) {
            return;
        }
        users.add(me);
        c.publish("room_users:" + c.objectId, ops("room_users", me, "ADD"), new ObjectList());
    }

    private static JsonObject ops(String property, String id, String operation) {
        JsonObject op = new JsonObject();
        op.addProperty("id", id);
        op.addProperty("operation", operation);
        JsonArray list = new JsonArray();
        list.add(op);
        JsonObject push = new JsonObject();
        push.add(property, list);
        return push;
    }

    private static void retrieve(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonArray ids = new JsonArray();
        for (Map.Entry<String, JsonObject> e : c.state.binders.entrySet()) {
            if (State.contains(State.arr(e.getValue(), "_members"), me)) {
                JsonObject id = new JsonObject();
                id.addProperty("id", e.getKey());
                ids.add(id);
                c.objects.add(me, e.getKey(), e.getValue());
            }
        }
        c.data().add("user_binders", ids);
        c.subscribeTo("user_binders:" + me);
    }

    private static void decline(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject binder = c.state.binder(c.itemId);
        JsonArray members = State.arr(binder, "_members");
        JsonElement mine = null;
        for (JsonElement m : members) {
            if (me.equals(m.getAsString())) {
                mine = m;
            }
        }
        if (mine == null) {
            throw new StubServer.Fail(403, "not a member of " + c.itemId);
        }
        members.remove(mine);
        c.publish("user_binders:" + me, ops("user_binders", c.itemId, "DELETE"), new ObjectList());
    }
}
