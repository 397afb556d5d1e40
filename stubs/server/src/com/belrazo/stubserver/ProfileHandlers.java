// Stand-in for the app's server: the logged-in user's own record, tags, meet room and org resources.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.belrazo.stubserver.State.str;

/** Request types of the profile service (ProfileInteractorImpl) and the user activity reporter. */
final class ProfileHandlers {
    private ProfileHandlers() {
    }

    static void register(StubServer s) {
        s.register("SUBSCRIBE_USER", ProfileHandlers::subscribeUser);
        s.register("UNSUBSCRIBE_USER", c -> c.connection.unsubscribe(c.id));
        s.register("GET_USER_ROLE", ProfileHandlers::userRole);
        s.register("SUBSCRIBE_PERSONAL_MEET_ROOM", ProfileHandlers::subscribeRoom);
        s.register("CHECK_PERSONAL_ROOM", ProfileHandlers::checkRoom);
        s.register("UNSUBSCRIBE_PERSONAL_MEET_ROOM", c -> c.need("meet_key"));
        s.register("UPDATE_ME", ProfileHandlers::updateMe);
        s.register("UPDATE_ME_UPDATE_THUMBNAIL", ProfileHandlers::updateThumbnail);
        s.register("UPDATE_ME_UPDATE_INITIALS", ProfileHandlers::updateInitials);
        s.register("UPDATE_ME_UPDATE_SIGNATURE", ProfileHandlers::updateSignature);
        s.register("UPDATE_ME_CLEAR_INITIALS", c -> clear(c, "initials", "initials_text", "has_initials"));
        s.register("UPDATE_ME_CLEAR_SIGNATURE", c -> clear(c, "signature", null, "has_signature"));
        s.register("USER_DELETE_SINGATURE", c -> clear(c, "signature", null, "has_signature"));
        s.register("USER_CREATE_TAG", ProfileHandlers::createTags);
        s.register("USER_UPDATE_TAG", ProfileHandlers::updateTag);
        s.register("DOWNLOAD_RESOURCE", ProfileHandlers::downloadResource);
        s.register("READ_APP_RESOURCE", ProfileHandlers::readAppResource);
        s.register("CREATE_QR_TOKEN", ProfileHandlers::createQrToken);
        s.register("RETRIEVE_PROPERTY", ProfileHandlers::retrieveProperty);
        s.register("USER_BATCH_CLEAR_USERBOARD_UNREAD_BADGE", ProfileHandlers::clearBadges);
        s.register("POST_USER_ACTIVITY", ProfileHandlers::postActivity);
    }

    /** The user and org objects; pushes "event" [{name, …}] on topic user:<id> afterwards. */
    private static void subscribeUser(Call c) throws StubServer.Fail {
        JsonObject me = c.me();
        c.state.addUserObjects(c.objects, me);
        c.subscribeTo("user:" + c.meId());
    }

    /** Tells the user's subscribers of one event, with the user's object as it is now. */
    static void userEvent(Call c, JsonObject user, String name, String flag, boolean value) {
        JsonObject event = new JsonObject();
        event.addProperty("name", name);
        if (flag != null) {
            event.addProperty(flag, value);
        }
        JsonArray events = new JsonArray();
        events.add(event);
        JsonObject data = new JsonObject();
        data.add("event", events);
        ObjectList objects = new ObjectList();
        c.state.addUserObjects(objects, user);
        c.publish("user:" + str(user, "id"), data, objects);
    }

    private static void userRole(Call c) throws StubServer.Fail {
        JsonObject me = c.me();
        String role = me.has("role") ? str(me, "role") : "ROLE_NORMAL";
        c.data().addProperty("role", role);
        c.data().addProperty("is_client", "ROLE_CLIENT".equals(role));
        c.data().addProperty("is_admin", "ROLE_ADMIN".equals(role));
    }

    /** The user's personal room for a meet key: made on first use. */
    private static void subscribeRoom(Call c) throws StubServer.Fail {
        JsonObject me = c.me();
        String key = c.need("meet_key");
        String boardId = c.state.meetRooms.get(key);
        if (boardId == null) {
            boardId = c.state.newBinder(str(me, "name") + "'s room", c.meId()).get("id").getAsString();
            c.state.meetRooms.put(key, boardId);
            c.state.binders.get(boardId).addProperty("session_key", key);
            c.state.binders.get(boardId).addProperty("meet_host_id", c.meId());
            me.addProperty("personal_room", boardId);
            userEvent(c, me, "USER_PERSONAL_MEET_ROOM_UPDATED", null, false);
        }
        c.data().addProperty("board_id", boardId);
    }

    private static void checkRoom(Call c) throws StubServer.Fail {
        String boardId = c.state.meetRooms.get(c.need("meet_key"));
        if (boardId == null) {
            throw new StubServer.Fail(404, "no room for this key");
        }
        c.data().addProperty("board_id", boardId);
        // The room's key and topic, for the client's store under the board's id.
        c.objects.add(boardId, "", c.state.binders.get(boardId));
    }

    /**
     * Sets the fields sent (names, title, phones, timezone, initials text); the members of the 1:1
     * chats named after the user (_titles) are pushed their entries, with the name as it is now,
     * and each such chat is published on its own subscription, so a header open on it follows.
     */
    private static void updateMe(Call c) throws StubServer.Fail {
        JsonObject me = c.me();
        for (String key : new String[]{"first_name", "last_name", "title", "phone_number",
                "extension_phone_number", "timezone", "initials_text", "ooo_messages"}) {
            if (c.get(key) != null) {
                me.addProperty(key, c.str(key));
            }
        }
        me.addProperty("name", (str(me, "first_name") + " " + str(me, "last_name")).trim());
        changed(c, me);
        for (JsonObject b : c.state.binders.values()) {
            if (b.has("_titles") && State.contains(State.arr(b, "_members"), c.meId())) {
                ConversationHandlers.binderChanged(c, b, null, null);
                for (JsonElement m : State.arr(b, "_members")) {
                    HomeHandlers.pushEntry(c, m.getAsString(), b);
                }
            }
        }
    }

    private static void changed(Call c, JsonObject me) {
        c.state.addUserObjects(c.objects, me);
        userEvent(c, me, "USER_LOCAL_UPDATED", null, false);
    }

    private static void updateThumbnail(Call c) throws StubServer.Fail {
        JsonObject me = c.me();
        me.addProperty("picture", c.need("thumbnail_path"));
        me.addProperty("picture2x", c.str("thumbnail2x_path"));
        me.addProperty("picture4x", c.str("thumbnail4x_path"));
        changed(c, me);
    }

    private static void updateInitials(Call c) throws StubServer.Fail {
        JsonObject me = c.me();
        if (c.str("initials") != null) {
            me.addProperty("initials", c.str("initials"));
        }
        if (c.str("initials_text") != null) {
            me.addProperty("initials_text", c.str("initials_text"));
        }
        me.addProperty("has_initials", true);
        changed(c, me);
    }

    private static void updateSignature(Call c) throws StubServer.Fail {
        JsonObject me = c.me();
        me.addProperty("signature", c.need("signature"));
        me.addProperty("has_signature", true);
        changed(c, me);
    }

    private static void clear(Call c, String file, String text, String flag) throws StubServer.Fail {
        JsonObject me = c.me();
        me.remove(file);
        if (text != null) {
            me.remove(text);
        }
        me.addProperty(flag, false);
        changed(c, me);
    }

    /** tags [{key, value}]: each becomes a tag of the user; subscribers hear ADD. */
    private static void createTags(Call c) throws StubServer.Fail {
        JsonObject tags = State.obj(c.me(), "_tags");
        JsonArray ops = new JsonArray();
        ObjectList objects = new ObjectList();
        for (JsonElement e : c.array("tags")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject tag = new JsonObject();
            String id = c.state.newId("T");
            tag.addProperty("id", id);
            tag.addProperty("key", str(t, "key"));
            tag.addProperty("value", str(t, "value"));
            tags.add(id, tag);
            ops.add(op(id, "ADD"));
            objects.add(c.meId(), id, tag);
        }
        publishTags(c, ops, objects);
    }

    private static void updateTag(Call c) throws StubServer.Fail {
        JsonObject tags = State.obj(c.me(), "_tags");
        JsonObject tag = c.itemId == null || !tags.has(c.itemId) ? null : tags.getAsJsonObject(c.itemId);
        if (tag == null) {
            throw new StubServer.Fail(404, "no tag " + c.itemId);
        }
        tag.addProperty("key", c.need("key"));
        tag.addProperty("value", c.str("value"));
        JsonArray ops = new JsonArray();
        ops.add(op(c.itemId, "UPDATE"));
        publishTags(c, ops, new ObjectList().add(c.meId(), c.itemId, tag));
    }

    private static void publishTags(Call c, JsonArray ops, ObjectList objects) throws StubServer.Fail {
        JsonObject data = new JsonObject();
        data.add("tags", ops);
        c.publish("tags:" + c.meId(), data, objects);
    }

    static JsonObject op(String id, String operation) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("operation", operation);
        return o;
    }

    /** properties.resource: the org's resource of that sequence number. */
    private static void downloadResource(Call c) throws StubServer.Fail {
        JsonObject org = c.objectId == null ? null : c.state.orgs.get(c.objectId);
        String seq = c.str("sequence");
        if (org == null || seq == null || !org.has("_resources") || !org.getAsJsonObject("_resources").has(seq)) {
            throw new StubServer.Fail(404, "no resource " + seq);
        }
        JsonObject props = new JsonObject();
        props.addProperty("resource", org.getAsJsonObject("_resources").get(seq).getAsString());
        c.data().add("properties", props);
    }

    /** properties.file_path: the app resource of that url, written to a file of this machine. */
    private static void readAppResource(Call c) throws StubServer.Fail {
        String url = c.need("url");
        String text = c.state.appResources.get(url);
        if (text == null) {
            throw new StubServer.Fail(404, "no resource " + url);
        }
        try {
            File f = File.createTempFile("app-resource", ".txt");
            f.deleteOnExit();
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
            JsonObject props = new JsonObject();
            props.addProperty("file_path", f.getAbsolutePath());
            c.data().add("properties", props);
        } catch (IOException e) {
            throw new StubServer.Fail(500, e.toString());
        }
    }

    private static void createQrToken(Call c) throws StubServer.Fail {
        String token = c.state.newToken();
        c.state.qrTokens.put(token, c.meId());
        c.data().addProperty("qr_token", token);
    }

    /** properties {name: value} of a user's file properties (initials, signature). */
    private static void retrieveProperty(Call c) throws StubServer.Fail {
        c.me();
        JsonObject user = c.state.users.get(c.itemId != null ? c.itemId : c.objectId);
        if (user == null) {
            throw new StubServer.Fail(404, "no user");
        }
        JsonObject props = new JsonObject();
        for (JsonElement name : c.array("properties")) {
            String value = str(user, name.getAsString());
            if (value == null) {
                throw new StubServer.Fail(404, "no " + name.getAsString());
            }
            props.addProperty(name.getAsString(), value);
        }
        c.data().add("properties", props);
    }

    private static void clearBadges(Call c) throws StubServer.Fail {
        String me = c.meId();
        for (JsonElement id : c.array("userboard_ids")) {
            JsonObject b = c.state.binders.get(id.getAsString());
            if (b != null) {
                State.obj(b, "_read").addProperty(me, State.arr(b, "_feeds").size());
                HomeHandlers.pushEntry(c, me, b);
            }
        }
    }

    private static void postActivity(Call c) throws StubServer.Fail {
        JsonObject a = new JsonObject();
        a.addProperty("user_id", c.meId());
        for (String key : new String[]{"action_group_id", "action_type_id", "platform", "client_ip", "detail"}) {
            a.addProperty(key, c.str(key));
        }
        c.state.activities.add(a);
    }
}
