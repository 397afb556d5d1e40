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
 * RETRIEVE_LIST "binder_members" (object_id = a binder): its members by user id, with their
 * user properties as items of the binder.
 * Flows are the binder's to-dos (object_id = the binder, item_id = the to-do):
 * RETRIEVE_LIST "todo_comments" (the to-do's comments; without item_id those of all its to-dos)
 * and "todo_references" (the binder files attached to it: each reference {id, file_id, creator}
 * comes with its file while the binder holds it), both pushed on change;
 * UPDATE_TODO (data: any of name, note, assignee, is_flagged, is_completed, is_bookmarked,
 * due_date, reminder), CREATE_TODO_COMMENT (text, original_text?, mentioned_user_ids?, file_id?
 * -> comment_id), UPDATE_TODO_COMMENT (comment_id, text), DELETE_TODO_COMMENT (comment_id),
 * CREATE_TODO_REFERENCES (file_ids[]), DELETE_TODO_REFERENCE (reference_id).
 * COPY_FILES (object_id = the target binder; from_binder_id, file_ids[], names[]?, parent_id?):
 * copies of the files, answered as "files": [{id}].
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
        s.registerList("binder_members", BinderUiHandlers::binderMembers);
        s.registerList("todo_comments", BinderUiHandlers::todoComments);
        s.registerList("todo_references", BinderUiHandlers::todoReferences);
        s.register("UPDATE_TODO", BinderUiHandlers::updateTodo);
        s.register("CREATE_TODO_COMMENT", BinderUiHandlers::createComment);
        s.register("UPDATE_TODO_COMMENT", BinderUiHandlers::updateComment);
        s.register("DELETE_TODO_COMMENT", BinderUiHandlers::deleteComment);
        s.register("CREATE_TODO_REFERENCES", BinderUiHandlers::createReferences);
        s.register("DELETE_TODO_REFERENCE", BinderUiHandlers::deleteReference);
        s.register("COPY_FILES", BinderUiHandlers::copyFiles);
    }

    static JsonObject memberBinder(Call c, String id) throws StubServer.Fail {
        JsonObject binder = c.state.binder(id);
        if (!State.contains(State.arr(binder, "_members"), c.meId())) {
            throw new StubServer.Fail(403, "not a member of " + id);
        }
        return binder;
    }

    static JsonObject find(JsonArray list, String id, String what) throws StubServer.Fail {
        for (JsonElement e : list) {
            if (id != null && id.equals(State.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail(404, "no " + what + " " + id);
    }

    private static JsonObject idOnly(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static void binderMembers(Call c) throws StubServer.Fail {
        JsonObject binder = memberBinder(c, c.objectId);
        JsonArray ids = new JsonArray();
        for (JsonElement m : State.arr(binder, "_members")) {
            String userId = m.getAsString();
            ids.add(idOnly(userId));
            c.objects.add(c.objectId, userId, ConversationHandlers.memberItem(c.state, binder, userId, c.meId()));
        }
        c.data().add("binder_members", ids);
    }

    private static void todoComments(Call c) throws StubServer.Fail {
        JsonObject binder = memberBinder(c, c.objectId);
        JsonArray ids = new JsonArray();
        for (JsonElement t : State.arr(binder, "_todos")) {
            JsonObject todo = t.getAsJsonObject();
            if (c.itemId != null && !c.itemId.isEmpty() && !c.itemId.equals(State.str(todo, "id"))) {
                continue;
            }
            for (JsonElement e : State.arr(todo, "_comments")) {
                ids.add(idOnly(State.str(e.getAsJsonObject(), "id")));
                c.objects.add(c.objectId, State.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            }
        }
        c.data().add("todo_comments", ids);
        c.subscribeTo("todo_comments:" + c.objectId);
    }

    private static void todoReferences(Call c) throws StubServer.Fail {
        JsonObject todo = todoOf(c);
        JsonArray files = State.arr(memberBinder(c, c.objectId), "_files");
        JsonArray ids = new JsonArray();
        for (JsonElement e : State.arr(todo, "_references")) {
            ids.add(idOnly(State.str(e.getAsJsonObject(), "id")));
            c.objects.add(c.objectId, State.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            for (JsonElement f : files) {
                if (State.str(f.getAsJsonObject(), "id").equals(State.str(e.getAsJsonObject(), "file_id"))) {
                    c.objects.add(c.objectId, State.str(f.getAsJsonObject(), "id"), f.getAsJsonObject());
                }
            }
        }
        c.data().add("todo_references", ids);
        c.subscribeTo("todo_references:" + c.objectId + ":" + c.itemId);
    }

    private static JsonObject todoOf(Call c) throws StubServer.Fail {
        return find(State.arr(memberBinder(c, c.objectId), "_todos"), c.itemId, "to-do");
    }

    private static final String[] TODO_FIELDS = {"name", "note", "assignee", "is_flagged", "is_completed",
            "is_bookmarked", "due_date", "reminder"};

    private static void updateTodo(Call c) throws StubServer.Fail {
        JsonObject todo = todoOf(c);
        for (String key : TODO_FIELDS) {
            if (c.get(key) != null) {
                todo.add(key, c.get(key));
            }
        }
        todo.addProperty("updated_time", System.currentTimeMillis());
        ObjectList objects = new ObjectList().add(c.objectId, c.itemId, todo);
        c.publish("todos:" + c.objectId, ops("todos", c.itemId, "UPDATE"), objects);
    }

    static void createComment(Call c) throws StubServer.Fail {
        JsonObject todo = todoOf(c);
        JsonObject comment = new JsonObject();
        String id = c.state.newId("CM");
        comment.addProperty("id", id);
        comment.addProperty("type", 102);
        comment.addProperty("text", c.need("text"));
        for (String key : new String[]{"original_text", "mentioned_user_ids", "file_id"}) {
            if (c.get(key) != null) {
                comment.add(key, c.get(key));
            }
        }
        comment.addProperty("todo_id", c.itemId);
        comment.addProperty("creator", c.meId());
        comment.addProperty("created_time", System.currentTimeMillis());
        State.arr(todo, "_comments").add(comment);
        c.data().addProperty("comment_id", id);
        c.publish("todo_comments:" + c.objectId, ops("todo_comments", id, "ADD"),
                new ObjectList().add(c.objectId, id, comment));
    }

    /** The comment named by comment_id among the binder's to-dos, with the list holding it. */
    private static JsonObject[] commentOf(Call c) throws StubServer.Fail {
        String id = c.need("comment_id");
        for (JsonElement t : State.arr(memberBinder(c, c.objectId), "_todos")) {
            for (JsonElement e : State.arr(t.getAsJsonObject(), "_comments")) {
                if (id.equals(State.str(e.getAsJsonObject(), "id"))) {
                    return new JsonObject[]{t.getAsJsonObject(), e.getAsJsonObject()};
                }
            }
        }
        throw new StubServer.Fail(404, "no comment " + id);
    }

    private static void updateComment(Call c) throws StubServer.Fail {
        JsonObject comment = commentOf(c)[1];
        if (!c.meId().equals(State.str(comment, "creator"))) {
            throw new StubServer.Fail(403, "not the comment's creator");
        }
        comment.addProperty("text", c.need("text"));
        if (c.get("original_text") != null) {
            comment.add("original_text", c.get("original_text"));
        }
        comment.addProperty("is_modified", true);
        String id = State.str(comment, "id");
        c.publish("todo_comments:" + c.objectId, ops("todo_comments", id, "UPDATE"),
                new ObjectList().add(c.objectId, id, comment));
    }

    private static void deleteComment(Call c) throws StubServer.Fail {
        JsonObject[] found = commentOf(c);
        State.arr(found[0], "_comments").remove(found[1]);
        c.publish("todo_comments:" + c.objectId, ops("todo_comments", State.str(found[1], "id"), "DELETE"),
                new ObjectList());
    }

    private static void createReferences(Call c) throws StubServer.Fail {
        JsonObject binder = memberBinder(c, c.objectId);
        JsonObject todo = todoOf(c);
        JsonArray fileIds = c.array("file_ids");
        if (fileIds == null) {
            throw new StubServer.Fail(400, "no file_ids");
        }
        JsonArray changes = new JsonArray();
        ObjectList objects = new ObjectList();
        for (JsonElement f : fileIds) {
            JsonObject file = find(State.arr(binder, "_files"), f.getAsString(), "file");
            JsonObject ref = new JsonObject();
            String id = c.state.newId("RF");
            ref.addProperty("id", id);
            ref.addProperty("file_id", f.getAsString());
            ref.addProperty("creator", c.meId());
            State.arr(todo, "_references").add(ref);
            JsonObject op = idOnly(id);
            op.addProperty("operation", "ADD");
            changes.add(op);
            objects.add(c.objectId, id, ref);
            objects.add(c.objectId, f.getAsString(), file);
        }
        JsonObject push = new JsonObject();
        push.add("todo_references", changes);
        c.publish("todo_references:" + c.objectId + ":" + c.itemId, push, objects);
    }

    private static void deleteReference(Call c) throws StubServer.Fail {
        JsonObject todo = todoOf(c);
        JsonObject ref = find(State.arr(todo, "_references"), c.need("reference_id"), "reference");
        State.arr(todo, "_references").remove(ref);
        c.publish("todo_references:" + c.objectId + ":" + c.itemId,
                ops("todo_references", State.str(ref, "id"), "DELETE"), new ObjectList());
    }

    private static void copyFiles(Call c) throws StubServer.Fail {
        JsonObject target = memberBinder(c, c.objectId);
        JsonObject source = memberBinder(c, c.need("from_binder_id"));
        JsonArray fileIds = c.array("file_ids");
        JsonArray names = c.array("names");
        if (fileIds == null) {
            throw new StubServer.Fail(400, "no file_ids");
        }
        JsonArray ids = new JsonArray();
        for (int i = 0; i < fileIds.size(); i++) {
            JsonObject copy = find(State.arr(source, "_files"), fileIds.get(i).getAsString(), "file").deepCopy();
            String id = c.state.newId("FI");
            copy.addProperty("id", id);
            if (names != null && i < names.size() && !names.get(i).isJsonNull()) {
                copy.addProperty("name", names.get(i).getAsString());
            }
            if (c.str("parent_id") != null) {
                copy.addProperty("parent_id", c.str("parent_id"));
            } else {
                copy.remove("parent_id");
            }
            copy.addProperty("creator", c.meId());
            copy.addProperty("created_time", System.currentTimeMillis());
            State.arr(target, "_files").add(copy);
            ids.add(idOnly(id));
            c.objects.add(c.objectId, id, copy);
            c.publish("files:" + c.objectId, ops("files", id, "ADD"), new ObjectList().add(c.objectId, id, copy));
        }
        c.data().add("files", ids);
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

    static JsonObject ops(String property, String id, String operation) {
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
                UserBinderHandlers.addEntry(c.objects, c.state, me, e.getKey(), UserBinderHandlers.entry(c.state, e.getValue(), me));
                ConversationHandlers.binderObjects(c.state, c.objects, e.getValue(), me);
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
