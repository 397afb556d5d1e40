// Stand-in for the app's server: lists (contacts, relations, to-dos, call logs, …), binders and files.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static com.belrazo.stubserver.ProfileHandlers.op;
import static com.belrazo.stubserver.State.arr;
import static com.belrazo.stubserver.State.str;

/**
 * RETRIEVE_LIST of every list property, and the requests that change those lists. A list answers
 * "<property>": [{id}] with the items' properties as objects (object id: the owner, item id: the
 * item); a subscribed list is pushed "<property>": [{id, operation ADD|UPDATE|DELETE}].
 */
final class ListHandlers {
    private ListHandlers() {
    }

    static void register(StubServer s) {
        s.register("RETRIEVE_LIST", ListHandlers::retrieveList);
        s.register("ADD_CONTACT", ListHandlers::addContact);
        s.register("CREATE_RELATION", ListHandlers::createRelation);
        s.register("CONFIRM_RELATION", ListHandlers::confirmRelation);
        s.register("CREATE_RELATION_VIA_QR_TOKEN", ListHandlers::relationViaQrToken);
        s.register("CREATE_SOCIAL_CONNECTION", ListHandlers::socialConnection);
        s.register("RETRIEVE_SHARED_BOARDS", ListHandlers::sharedBoards);
        s.register("SEARCH_BOARD_CONTENT", ListHandlers::search);
        s.register("CREATE_TODO", ListHandlers::createTodo);
        s.register("BOARD_REORDER_TODO", ListHandlers::reorderTodo);
        s.register("USER_CREATE_CALL_LOG", ListHandlers::createCallLog);
        s.register("USER_UPDATE_CALL_LOG", ListHandlers::updateCallLog);
        s.register("CREATE_FILE", ListHandlers::createFile);
        s.register("GET_UPLOAD_FEED_ID", ListHandlers::uploadIds);
        s.register("UPLOAD_ORIGINAL_FILE", ListHandlers::uploadFile);
    }

    private static String boardOf(Call c) {
        return c.binderId != null ? c.binderId : c.str("binder_id") != null ? c.str("binder_id")
                : c.itemId != null ? c.itemId : c.objectId;
    }

    /** The binder named by the request, which the logged-in user must be a member of (403). */
    private static JsonObject memberBinder(Call c, String id) throws StubServer.Fail {
        JsonObject b = c.state.binder(id);
        if (!State.contains(arr(b, "_members"), c.meId())) {
            throw new StubServer.Fail(403, "not a member of " + id);
        }
        return b;
    }

    static void push(Call c, String topic, String property, String ownerId, String itemId, JsonObject item, String operation) {
        JsonArray ops = new JsonArray();
        ops.add(op(itemId, operation));
        JsonObject data = new JsonObject();
        data.add(property, ops);
        ObjectList objects = new ObjectList();
        if (item != null) {
            objects.add(ownerId, itemId, item);
        }
        c.publish(topic, data, objects);
    }

    private static void retrieveList(Call c) throws StubServer.Fail {
        String property = c.need("property");
        StubServer.Handler other = c.server.list(property);
        if (other != null) {
            other.handle(c);
            return;
        }
        String me = c.meId();
        JsonArray ids = new JsonArray();
        switch (property) {
            case "contacts":
                for (JsonElement id : arr(c.me(), "_contacts")) {
                    JsonObject u = c.state.users.get(id.getAsString());
                    if (u != null) {
                        ids.add(idOnly(id.getAsString()));
                        c.objects.add(me, id.getAsString(), u);
                    }
                }
                break;
            case "tags":
                for (java.util.Map.Entry<String, JsonElement> t : State.obj(c.me(), "_tags").entrySet()) {
                    ids.add(idOnly(t.getKey()));
                    c.objects.add(me, t.getKey(), t.getValue().getAsJsonObject());
                }
                break;
            case "relations":
                for (JsonObject r : c.state.relations.values()) {
                    if (me.equals(str(r, "_owner")) || me.equals(str(r, "user_id"))) {
                        ids.add(idOnly(str(r, "id")));
                        c.objects.add(me, str(r, "id"), seenBy(c.state, me, r));
                    }
                }
                break;
            case "call_logs":
                for (JsonObject l : c.state.callLogs.values()) {
                    if (me.equals(str(l, "_owner"))) {
                        ids.add(idOnly(str(l, "id")));
                        c.objects.add(me, str(l, "id"), l);
                    }
                }
                break;
            case "todos": {
                String bid = boardOf(c);
                JsonObject b = memberBinder(c, bid);
                for (JsonElement e : arr(b, "_todos")) {
                    JsonObject t = e.getAsJsonObject();
                    ids.add(str(t, "id"));
                    c.objects.add(bid, str(t, "id"), t);
                }
                // The first answer of the to-do list is the plain id list.
                c.setData(ids);
                c.subscribeTo("todos:" + bid);
                return;
            }
            case "transaction_references":
            case "steps": {
                String bid = boardOf(c);
                JsonObject b = memberBinder(c, bid);
                for (JsonElement e : arr(b, "_" + property)) {
                    JsonObject item = e.getAsJsonObject();
                    ids.add(idOnly(str(item, "id")));
                    c.objects.add(bid, str(item, "id"), item);
                }
                c.data().add(property, ids);
                c.subscribeTo(property + ":" + bid);
                return;
            }
            default:
                // Other lists of the user (favorites, mentionmes, …) are kept as "_<property>".
                for (JsonElement e : arr(c.me(), "_" + property)) {
                    JsonObject item = e.getAsJsonObject();
                    ids.add(idOnly(str(item, "id")));
                    c.objects.add(me, str(item, "id"), item);
                }
        }
        c.data().add(property, ids);
        c.subscribeTo(property + ":" + me);
    }

    private static JsonObject idOnly(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static void addContact(Call c) throws StubServer.Fail {
        String contactId = c.need("contact_user_id");
        JsonObject u = c.state.users.get(contactId);
        if (u == null) {
            throw new StubServer.Fail(404, "no user " + contactId);
        }
        JsonArray contacts = arr(c.me(), "_contacts");
        if (!State.contains(contacts, contactId)) {
            contacts.add(contactId);
            push(c, "contacts:" + c.meId(), "contacts", c.meId(), contactId, u, "ADD");
        }
    }

    /**
     * The relation as the user sees it: its person is the other user as that one is now (names,
     * title, picture); its owner has seen it, and for the user it invites it waits for her answer
     * (not answered: INITIAL) until it is confirmed.
     */
    private static JsonObject seenBy(State state, String userId, JsonObject r) {
        JsonObject seen = r.deepCopy();
        boolean owner = userId.equals(str(r, "_owner"));
        JsonObject other = state.users.get(str(r, owner ? "user_id" : "_owner"));
        for (String key : new String[]{"id", "email", "first_name", "last_name", "org_id", "title", "picture"}) {
            if (other != null && other.has(key)) {
                seen.add(key.equals("id") ? "user_id" : key, other.get(key));
            }
        }
        // Said either way: an invitation not sent yet that the other user sends changes its owner.
        seen.addProperty("is_seen", owner);
        if (!owner && !"CONFIRMED".equals(str(r, "status"))) {
            seen.addProperty("status", "INITIAL");
        }
        return seen;
    }

    /** Pushes the relation to its two users, each as that one sees it. */
    private static void pushRelation(Call c, JsonObject r, String operation) {
        for (String userId : new String[]{str(r, "_owner"), str(r, "user_id")}) {
            push(c, "relations:" + userId, "relations", userId, str(r, "id"), seenBy(c.state, userId, r), operation);
        }
    }

    /** The relation between the two users, either way round, or null. */
    private static JsonObject relationOf(State state, String oneId, String otherId) {
        for (JsonObject r : state.relations.values()) {
            String owner = str(r, "_owner");
            String user = str(r, "user_id");
            if (oneId.equals(owner) && otherId.equals(user) || oneId.equals(user) && otherId.equals(owner)) {
                return r;
            }
        }
        return null;
    }

    /** A new 1:1 binder of two users is the chat of their relation when that has none yet. */
    static void chatMade(Call c, JsonObject binder) {
        JsonArray members = arr(binder, "_members");
        JsonObject r = members.size() != 2 ? null
                : relationOf(c.state, members.get(0).getAsString(), members.get(1).getAsString());
        if (r != null && str(r, "board_id") == null) {
            r.addProperty("board_id", str(binder, "id"));
            pushRelation(c, r, "UPDATE");
        }
    }

    /** A relation between owner and user, with a 1:1 binder of the two; both hear ADD. */
    static JsonObject newRelation(Call c, String ownerId, JsonObject user, boolean confirmed) {
        JsonObject r = new JsonObject();
        String id = c.state.newId("R");
        r.addProperty("id", id);
        r.addProperty("created_time", System.currentTimeMillis());
        c.state.relations.put(id, r);
        invite(c, r, ownerId, user, confirmed ? "CONFIRMED" : "PENDING");
        pushRelation(c, r, "ADD");
        return r;
    }

    /** Makes the relation the owner's invitation of the user, in the status, with a 1:1 binder of the two when it has none. */
    private static void invite(Call c, JsonObject r, String ownerId, JsonObject user, String status) {
        String userId = str(user, "id");
        r.addProperty("_owner", ownerId);
        r.addProperty("user_id", userId);
        r.addProperty("email", str(user, "email"));
        r.addProperty("first_name", str(user, "first_name"));
        r.addProperty("last_name", str(user, "last_name"));
        r.addProperty("org_id", str(user, "org_id"));
        r.addProperty("status", status);
        if (str(r, "board_id") == null) {
            r.addProperty("board_id", str(pairChat(c, ownerId, userId), "id"));
        }
    }

    /** The 1:1 chat of a relation's two users, pushed to their binder lists. */
    private static JsonObject pairChat(Call c, String ownerId, String userId) {
        JsonObject b = titled(c.state.newBinder("", ownerId, userId), ownerId, userId);
        HomeHandlers.pushAdded(c, b);
        return b;
    }

    /** A 1:1 chat of two users, with no name of its own: each of them sees it named after the other. */
    static JsonObject titled(JsonObject b, String ownerId, String userId) {
        b.addProperty("name", "");
        JsonObject titles = State.obj(b, "_titles");
        titles.addProperty(ownerId, userId);
        titles.addProperty(userId, ownerId);
        return b;
    }

    /** The user's name, else (an invitee who has none yet) the e-mail. */
    static String title(State state, String userId) {
        JsonObject user = state.users.get(userId);
        return str(user, "name").isEmpty() ? str(user, "email") : str(user, "name");
    }

    /**
     * An unknown e-mail becomes an invited user of the owner's org. A pair has one relation: one
     * not sent yet (INITIAL, by either of the two) becomes the caller's invitation; any other is
     * answered as it is.
     */
    private static void createRelation(Call c) throws StubServer.Fail {
        JsonObject me = c.me();
        String email = c.need("email");
        JsonObject user = c.state.userByEmail(email);
        if (user == null) {
            user = c.state.newUser(email, c.str("first_name"), c.str("last_name"), null, c.state.orgOf(me));
            if (c.str("unique_id") != null) {
                user.addProperty("unique_id", c.str("unique_id"));
            }
            if (c.str("phone_number") != null) {
                user.addProperty("phone_number", c.str("phone_number"));
            }
        }
        if (str(user, "id").equals(c.meId())) {
            throw new StubServer.Fail(400, "a relation with oneself");
        }
        JsonObject r = relationOf(c.state, c.meId(), str(user, "id"));
        if (r == null) {
            r = newRelation(c, c.meId(), user, false);
        } else if ("INITIAL".equals(str(r, "status"))) {
            invite(c, r, c.meId(), user, "PENDING");
            pushRelation(c, r, "UPDATE");
        }
        if (!c.bool("supress_invite_feed")) {
            c.state.mail("relation_invitation", email, "from " + str(me, "name"));
        }
        c.data().addProperty("relation_id", str(r, "id"));
    }

    /**
     * Confirms the relation, whose chat is made now when it has none; answers its board_id. The
     * owner's resend (resend_email) only mails the invited user a reminder.
     */
    private static void confirmRelation(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonObject r = c.state.relations.get(c.need("relation_id"));
        if (r == null || !(me.equals(str(r, "_owner")) || me.equals(str(r, "user_id")))) {
            throw new StubServer.Fail(404, "no relation " + c.str("relation_id"));
        }
        boolean resend = c.bool("resend_email");
        if (!resend || !me.equals(str(r, "_owner"))) {
            r.addProperty("status", "CONFIRMED");
            HomeHandlers.connect(c, r);
        }
        if (resend) {
            c.state.mail("relation_invitation", str(r, "email"), "reminder");
        }
        if (str(r, "board_id") == null) {
            r.addProperty("board_id", str(pairChat(c, str(r, "_owner"), str(r, "user_id")), "id"));
        }
        pushRelation(c, r, "UPDATE");
        c.data().addProperty("board_id", str(r, "board_id"));
    }

    /**
     * A confirmed relation of the token's user and the caller, who become contacts; one the two
     * have already is answered again. 404: a QR token no user made.
     */
    private static void relationViaQrToken(Call c) throws StubServer.Fail {
        String owner = c.state.qrTokens.get(c.need("qr_token"));
        if (owner == null || !c.state.users.containsKey(owner)) {
            throw new StubServer.Fail(404, "invalid qr token");
        }
        if (owner.equals(c.meId())) {
            throw new StubServer.Fail(400, "a relation with oneself");
        }
        JsonObject r = relationOf(c.state, owner, c.meId());
        if (r == null) {
            r = newRelation(c, owner, c.me(), true);
            HomeHandlers.connect(c, r);
        }
        c.data().addProperty("relation_id", str(r, "id"));
        c.data().addProperty("board_id", str(r, "board_id"));
    }

    /**
     * The binder the user owns with a client (by user id, else by e-mail, made if new) on a social
     * channel, one per channel: the first request makes it (each of the two sees it named after the
     * other, and it joins both binder lists) and confirms their relation, whose own chat it does not
     * become; a later one answers it again.
     */
    private static void socialConnection(Call c) throws StubServer.Fail {
        JsonObject me = c.me();
        JsonObject client = c.str("user_id") != null ? c.state.users.get(c.str("user_id")) : c.state.userByEmail(c.str("email"));
        if (client == null) {
            client = c.state.newUser(c.need("email"), c.str("first_name"), c.str("last_name"), null, c.state.orgOf(me));
            if (c.str("phone_num") != null) {
                client.addProperty("phone_number", c.str("phone_num"));
            }
        }
        String clientId = str(client, "id");
        int type = c.integer("type", 0);
        JsonObject b = null;
        for (JsonObject other : c.state.binders.values()) {
            if (String.valueOf(type).equals(str(other, "social_type")) && clientId.equals(str(other, "client_user_id"))
                    && c.meId().equals(ConversationHandlers.owner(other))) {
                b = other;
            }
        }
        if (b == null) {
            b = titled(c.state.newBinder("", c.meId(), clientId), c.meId(), clientId);
            b.addProperty("owner", c.meId());
            b.addProperty("social_type", type);
            b.addProperty("client_user_id", clientId);
            HomeHandlers.pushAdded(c, b);
            JsonObject r = relationOf(c.state, c.meId(), clientId);
            if (r != null) {
                r.addProperty("status", "CONFIRMED");
                HomeHandlers.connect(c, r);
                pushRelation(c, r, "UPDATE");
            }
        }
        if (c.bool("resend_invitation_code")) {
            c.state.mail("social_invitation", str(client, "email"), "code " + c.state.newCode());
        }
        c.data().addProperty("board_id", str(b, "id"));
    }

    /** boards [{id}] that the user and user_id both are members of. */
    private static void sharedBoards(Call c) throws StubServer.Fail {
        String me = c.meId();
        String other = c.need("user_id");
        JsonArray boards = new JsonArray();
        for (JsonObject b : c.state.binders.values()) {
            JsonArray members = arr(b, "_members");
            if (State.contains(members, me) && State.contains(members, other)) {
                boards.add(idOnly(str(b, "id")));
                c.objects.add(str(b, "id"), "", ConversationHandlers.seenBy(c.state, b, me));
            }
        }
        c.data().add("boards", boards);
    }

    /** feeds/pages/files/todos [{id}] whose text or name holds the keyword, from from_index, at most size. */
    private static void search(Call c) throws StubServer.Fail {
        JsonObject b = memberBinder(c, c.objectId);
        String keyword = c.need("keyword").toLowerCase();
        int from = c.integer("from_index", 0);
        int size = c.integer("size", 100);
        String[][] kinds = {{"feeds", "text"}, {"pages", "name"}, {"files", "name"}, {"todos", "name"}};
        for (String[] kind : kinds) {
            JsonArray found = new JsonArray();
            int n = 0;
            for (JsonElement e : arr(b, "_" + kind[0])) {
                String text = str(e.getAsJsonObject(), kind[1]);
                if (text != null && text.toLowerCase().contains(keyword) && n++ >= from && found.size() < size) {
                    found.add(idOnly(str(e.getAsJsonObject(), "id")));
                }
            }
            c.data().add(kind[0], found);
        }
    }

    private static void createTodo(Call c) throws StubServer.Fail {
        String bid = boardOf(c);
        JsonObject b = memberBinder(c, bid);
        JsonObject t = new JsonObject();
        String id = c.state.newId("TD");
        t.addProperty("id", id);
        t.addProperty("name", c.need("name"));
        t.addProperty("note", c.str("note"));
        t.addProperty("todo_type", "TODO");
        t.addProperty("is_completed", false);
        t.addProperty("creator", c.meId());
        t.addProperty("created_time", System.currentTimeMillis());
        if (c.get("mentioned_user_ids") != null) {
            t.add("mentioned_user_ids", c.get("mentioned_user_ids"));
        }
        arr(b, "_todos").add(t);
        push(c, "todos:" + bid, "todos", bid, id, t, "ADD");
        c.data().addProperty("todo_id", id);
    }

    /** Moves src_todo before before_todo (to the end without it). */
    private static void reorderTodo(Call c) throws StubServer.Fail {
        String bid = boardOf(c);
        JsonArray todos = arr(memberBinder(c, bid), "_todos");
        String src = c.need("src_todo");
        JsonObject moved = null;
        for (int i = 0; i < todos.size(); i++) {
            if (src.equals(str(todos.get(i).getAsJsonObject(), "id"))) {
                moved = todos.remove(i).getAsJsonObject();
                break;
            }
        }
        if (moved == null) {
            throw new StubServer.Fail(404, "no todo " + src);
        }
        String before = c.str("before_todo");
        int at = todos.size();
        for (int i = 0; before != null && i < todos.size(); i++) {
            if (before.equals(str(todos.get(i).getAsJsonObject(), "id"))) {
                at = i;
            }
        }
        JsonArray reordered = new JsonArray();
        for (int i = 0; i < todos.size(); i++) {
            if (i == at) {
                reordered.add(moved);
            }
            reordered.add(todos.get(i));
        }
        if (at == todos.size()) {
            reordered.add(moved);
        }
        memberBinder(c, bid).add("_todos", reordered);
        push(c, "todos:" + bid, "todos", bid, src, moved, "UPDATE");
    }

    private static final String[] CALL_LOG_FIELDS = {"call_type", "call_status", "call_client_type",
            "peer_client_type", "board_id", "session_key", "peer_user_id", "peer_sip_address"};

    private static void createCallLog(Call c) throws StubServer.Fail {
        JsonObject l = new JsonObject();
        String id = c.state.newId("CL");
        l.addProperty("id", id);
        l.addProperty("_owner", c.meId());
        for (String key : CALL_LOG_FIELDS) {
            if (c.get(key) != null) {
                l.add(key, c.get(key));
            }
        }
        l.addProperty("created_time", System.currentTimeMillis());
        c.state.callLogs.put(id, l);
        push(c, "call_logs:" + c.meId(), "call_logs", c.meId(), id, l, "ADD");
        c.data().addProperty("call_log_id", id);
    }

    private static void updateCallLog(Call c) throws StubServer.Fail {
        JsonObject l = c.itemId == null ? null : c.state.callLogs.get(c.itemId);
        if (l == null || !c.meId().equals(str(l, "_owner"))) {
            throw new StubServer.Fail(404, "no call log " + c.itemId);
        }
        for (String key : CALL_LOG_FIELDS) {
            if (c.get(key) != null) {
                l.add(key, c.get(key));
            }
        }
        l.addProperty("updated_time", System.currentTimeMillis());
        push(c, "call_logs:" + c.meId(), "call_logs", c.meId(), c.itemId, l, "UPDATE");
    }

    private static final String[] FILE_FIELDS = {"type", "name", "path", "url", "width", "height",
            "thumbnail_path", "original_path", "background_path", "media_length", "tags"};

    /**
     * A file of the binder; unless supress_feed, a feed tells of it (an upload's: the feed that
     * GET_UPLOAD_FEED_ID added). Files push on files:<binder>, feeds (each with its file) on feeds:<binder>.
     * An upload's bytes are kept (its url); an audio file (file_type 40) is a voice message (feed_type 200).
     */
    private static JsonObject addFile(Call c, JsonObject b, String id, JsonObject upload) throws StubServer.Fail {
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        for (String key : FILE_FIELDS) {
            if (c.get(key) != null) {
                f.add(key, c.get(key));
            }
        }
        String parent = c.str("parent_id");
        if (parent != null) {
            f.addProperty("parent_id", parent);
        }
        f.addProperty("creator", c.meId());
        f.addProperty("created_time", System.currentTimeMillis());
        if (upload != null && new File(str(f, "path")).canRead()) {
            f.addProperty("url", keep(str(f, "path")));
        }
        if ("audio".equals(str(f, "type"))) {
            f.addProperty("file_type", 40);
        }
        arr(b, "_files").add(f);
        String bid = str(b, "id");
        push(c, "files:" + bid, "files", bid, id, f, "ADD");
        if (!c.bool("supress_feed")) {
            JsonObject feed = upload != null ? upload : newFeed(c, b);
            feed.addProperty("is_uploading", false);
            feed.addProperty("file", id);
            feed.addProperty("text", str(f, "name"));
            if (f.has("file_type")) {
                // A voice message: the chat plays its attachment.
                feed.addProperty("type", "FEED");
                feed.addProperty("feed_type", 200);
                JsonArray attachments = new JsonArray();
                attachments.add(id);
                feed.add("attachments", attachments);
            }
            push(c, "feeds:" + bid, "files", bid, id, f, "ADD");
            push(c, "feeds:" + bid, "feeds", bid, str(feed, "id"), feed, upload != null ? "UPDATE" : "ADD");
        } else if (upload != null) {
            upload.addProperty("is_deleted", true);
            push(c, "feeds:" + bid, "feeds", bid, str(upload, "id"), upload, "DELETE");
        }
        return f;
    }

    /** The server's copy of an upload's bytes (read at the path it names); answers the copy's address. */
    private static String keep(String path) throws StubServer.Fail {
        try {
            File kept = File.createTempFile("upload", "-" + new File(path).getName());
            kept.deleteOnExit();
            Files.copy(new File(path).toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return kept.toURI().toString();
        } catch (IOException e) {
            throw new StubServer.Fail(500, e.toString());
        }
    }

    /** A new FILE_CREATED feed of the user, the binder's last. */
    static JsonObject newFeed(Call c, JsonObject b) throws StubServer.Fail {
        JsonObject feed = new JsonObject();
        feed.addProperty("id", c.state.newId("F"));
        feed.addProperty("type", "FILE_CREATED");
        feed.addProperty("actor", c.meId());
        feed.addProperty("created_time", System.currentTimeMillis());
        feed.addProperty("sequence", arr(b, "_feeds").size() + 1);
        arr(b, "_feeds").add(feed);
        return feed;
    }

    private static void createFile(Call c) throws StubServer.Fail {
        JsonObject b = memberBinder(c, c.objectId);
        String id = c.state.newId("FI");
        c.objects.add(str(b, "id"), id, addFile(c, b, id, null));
        c.data().addProperty("file_id", id);
    }

    /** Reserves the ids an upload will use; its feed shows the upload in progress until it is stored. */
    private static void uploadIds(Call c) throws StubServer.Fail {
        JsonObject b = memberBinder(c, c.objectId);
        String fileId = c.state.newId("FI");
        arr(b, "_uploads").add(fileId);
        JsonObject feed = newFeed(c, b);
        feed.addProperty("is_uploading", true);
        push(c, "feeds:" + str(b, "id"), "feeds", str(b, "id"), str(feed, "id"), feed, "ADD");
        c.data().addProperty("upload_feed_id", str(feed, "id"));
        c.data().addProperty("upload_file_id", fileId);
    }

    /**
     * 404: the upload_file_id was not reserved with GET_UPLOAD_FEED_ID, or the upload's feed
     * (upload_id) is gone: the upload was cancelled.
     */
    private static void uploadFile(Call c) throws StubServer.Fail {
        JsonObject b = memberBinder(c, c.objectId);
        String id = c.need("upload_file_id");
        JsonArray uploads = arr(b, "_uploads");
        if (!State.contains(uploads, id)) {
            throw new StubServer.Fail(404, "no upload " + id);
        }
        for (int i = 0; i < uploads.size(); i++) {
            if (id.equals(uploads.get(i).getAsString())) {
                uploads.remove(i);
                break;
            }
        }
        JsonObject upload = BinderUiHandlers.find(arr(b, "_feeds"), c.str("upload_id"), "upload");
        if (upload.has("is_deleted")) {
            throw new StubServer.Fail(404, "upload " + id + " was cancelled");
        }
        c.need("path");
        c.objects.add(str(b, "id"), id, addFile(c, b, id, upload));
        c.data().addProperty("file_id", id);
    }
}
