// Stand-in for the app's server: a chat's feeds (list with paging, live pushes), editing and
// removing a feed, the user's favorite feeds and how far the user has read.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.belrazo.stubserver.BinderUiHandlers.ops;
import static com.belrazo.stubserver.ProfileHandlers.op;
import static com.belrazo.stubserver.State.arr;
import static com.belrazo.stubserver.State.obj;
import static com.belrazo.stubserver.State.str;

/**
 * Request types of the chat (binder.service.api.ChatMessageApiImpl). A feed's sequence is its place
 * in the binder's feeds from 1 (as RETRIEVE_BINDER_ENTITY counts them); a removed feed keeps its
 * place, marked is_deleted.
 * RETRIEVE_LIST "feeds" (object_id = a binder the user is a member of): its feeds in order, as
 * items of the binder with their sequence and the user's is_favorite; params before_sequence (only
 * older feeds), start (skip that many of the newest), count (at most that many), is_pinned (only
 * pinned ones). Subscribed, it hears feeds:<binder>. Of a user (or without an object) it is the
 * user's own list, as for the other user lists.
 * UPDATE_FEED (object_id = binder, item_id = feed): text (its actor only, 403), status, is_pinned,
 * tags, remove_tags, json, file, expire_duration, meet_id; pushed UPDATE.
 * DELETE_FEED (object_id = binder, item_id = feed; its actor only): pushed DELETE.
 * CREATE_FAVORITE / DELETE_FAVORITE (object_id = binder, item_id = feed): the user's favorites
 * (RETRIEVE_LIST "favorites"), pushed on favorites:<user>.
 * MARK_FEED_READ (object_id = binder, item_id = feed): the user has read up to that feed; the
 * user's binder entry gets unread_feed_count (the later feeds of others) and read_time, pushed on
 * user_binders. The user's binder entries (user_binders, RETRIEVE_USER_BINDER) carry both too.
 */
final class ChatHandlers {
    private ChatHandlers() {
    }

    static void register(StubServer s) {
        s.registerList("feeds", ChatHandlers::feeds);
        s.register("UPDATE_FEED", ChatHandlers::updateFeed);
        s.register("DELETE_FEED", ChatHandlers::deleteFeed);
        s.register("CREATE_FAVORITE", c -> favorite(c, true));
        s.register("DELETE_FAVORITE", c -> favorite(c, false));
        s.register("MARK_FEED_READ", ChatHandlers::markRead);
    }

    private static final String[] FEED_FIELDS = {"text", "status", "is_pinned", "tags", "json", "file",
            "expire_duration", "meet_id"};

    /** The binder of the request, which the user must be a member of (403). */
    private static JsonObject memberBinder(Call c) throws StubServer.Fail {
        JsonObject b = c.state.binder(c.objectId);
        if (!State.contains(arr(b, "_members"), c.meId())) {
            throw new StubServer.Fail(403, "not a member of " + c.objectId);
        }
        return b;
    }

    /** The sequence (place from 1) of the request's feed in the binder; 404 if none or removed. */
    private static int sequenceOf(Call c, JsonObject b) throws StubServer.Fail {
        JsonArray feeds = arr(b, "_feeds");
        for (int i = 0; i < feeds.size(); i++) {
            JsonObject f = feeds.get(i).getAsJsonObject();
            if (str(f, "id").equals(c.itemId) && !f.has("is_deleted")) {
                return i + 1;
            }
        }
        throw new StubServer.Fail(404, "no feed " + c.itemId);
    }

    /** The feed as a client's store takes it: with its sequence. */
    private static JsonObject view(JsonObject b, int sequence) {
        JsonObject f = arr(b, "_feeds").get(sequence - 1).getAsJsonObject().deepCopy();
        f.addProperty("sequence", sequence);
        return f;
    }

    private static void push(Call c, JsonObject b, int sequence, String operation) {
        JsonObject f = view(b, sequence);
        c.publish("feeds:" + str(b, "id"), ops("feeds", str(f, "id"), operation), new ObjectList().add(str(b, "id"), str(f, "id"), f));
    }

    private static void feeds(Call c) throws StubServer.Fail {
        String me = c.meId();
        if (c.objectId == null || c.state.users.containsKey(c.objectId)) {
            // Of a user (or no object): the user's own feeds list, as every other user list is kept.
            JsonArray ids = new JsonArray();
            for (JsonElement e : arr(c.me(), "_feeds")) {
                ids.add(op(str(e.getAsJsonObject(), "id"), null));
                c.objects.add(me, str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            }
            c.data().add("feeds", ids);
            c.subscribeTo("feeds:" + me);
            return;
        }
        JsonObject b = memberBinder(c);
        String bid = str(b, "id");
        JsonArray feeds = arr(b, "_feeds");
        int before = c.integer("before_sequence", feeds.size() + 1);
        boolean pinnedOnly = c.bool("is_pinned");
        List<Integer> found = new ArrayList<>();
        for (int seq = Math.min(before, feeds.size() + 1) - 1; seq >= 1; seq--) {
            JsonObject f = feeds.get(seq - 1).getAsJsonObject();
            if (!f.has("is_deleted") && (!pinnedOnly || f.has("is_pinned") && f.get("is_pinned").getAsBoolean())) {
                found.add(seq);
            }
        }
        int start = Math.min(c.integer("start", 0), found.size());
        int end = Math.min(found.size(), start + c.integer("count", found.size()));
        JsonArray ids = new JsonArray();
        for (int i = end - 1; i >= start; i--) {
            int seq = found.get(i);
            JsonObject f = view(b, seq);
            f.addProperty("is_favorite", isFavorite(c.me(), str(f, "id")));
            ids.add(op(str(f, "id"), null));
            c.objects.add(bid, str(f, "id"), f);
        }
        c.data().add("feeds", ids);
        c.subscribeTo("feeds:" + bid);
    }

    private static boolean isFavorite(JsonObject user, String feedId) {
        for (JsonElement e : arr(user, "_favorites")) {
            if (feedId.equals(str(e.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    private static void updateFeed(Call c) throws StubServer.Fail {
        JsonObject b = memberBinder(c);
        int seq = sequenceOf(c, b);
        JsonObject f = arr(b, "_feeds").get(seq - 1).getAsJsonObject();
        if (c.get("text") != null && !c.meId().equals(str(f, "actor"))) {
            throw new StubServer.Fail(403, "not the sender of " + c.itemId);
        }
        for (String key : FEED_FIELDS) {
            if (c.get(key) != null) {
                f.add(key, c.get(key));
            }
        }
        if (c.get("text") != null) {
            f.addProperty("is_modified", true);
        }
        JsonArray tags = arr(f, "tags");
        for (JsonElement tag : c.array("remove_tags")) {
            tags.remove(tag);
        }
        f.addProperty("updated_time", System.currentTimeMillis());
        push(c, b, seq, "UPDATE");
    }

    private static void deleteFeed(Call c) throws StubServer.Fail {
        JsonObject b = memberBinder(c);
        int seq = sequenceOf(c, b);
        JsonObject f = arr(b, "_feeds").get(seq - 1).getAsJsonObject();
        if (!c.meId().equals(str(f, "actor"))) {
            throw new StubServer.Fail(403, "not the sender of " + c.itemId);
        }
        f.remove("text");
        f.addProperty("is_deleted", true);
        f.addProperty("updated_time", System.currentTimeMillis());
        push(c, b, seq, "DELETE");
    }

    /** A favorite is the feed's record (id: the feed) with its binder_id, among the user's favorites. */
    private static void favorite(Call c, boolean on) throws StubServer.Fail {
        JsonObject b = memberBinder(c);
        JsonObject me = c.me();
        String meId = c.meId();
        String bid = str(b, "id");
        JsonArray favorites = arr(me, "_favorites");
        JsonObject mark = new JsonObject();
        mark.addProperty("is_favorite", on);
        if (on) {
            JsonObject fav = view(b, sequenceOf(c, b));
            fav.addProperty("binder_id", bid);
            if (!isFavorite(me, c.itemId)) {
                favorites.add(fav);
                c.publish("favorites:" + meId, ops("favorites", c.itemId, "ADD"), new ObjectList().add(meId, c.itemId, fav));
            }
        } else {
            JsonElement fav = null;
            for (JsonElement e : favorites) {
                if (c.itemId.equals(str(e.getAsJsonObject(), "id"))) {
                    fav = e;
                }
            }
            if (fav == null) {
                throw new StubServer.Fail(404, "no favorite " + c.itemId);
            }
            favorites.remove(fav);
            c.publish("favorites:" + meId, ops("favorites", c.itemId, "DELETE"), new ObjectList());
        }
        c.objects.add(bid, c.itemId, mark);
    }

    private static void markRead(Call c) throws StubServer.Fail {
        JsonObject b = memberBinder(c);
        String me = c.meId();
        String bid = str(b, "id");
        obj(b, "_read").addProperty(me, sequenceOf(c, b));
        JsonObject entry = unread(b, me);
        c.objects.add(me, bid, entry);
        c.publish("user_binders:" + me, ops("user_binders", bid, "UPDATE"), new ObjectList().add(me, bid, entry));
    }

    /**
     * The user's unread_feed_count of the binder, as an item of the user's object: the feeds of
     * others after the one the user has read up to (all of them before the user reads any); and
     * its read_time.
     */
    static JsonObject unread(JsonObject b, String userId) {
        JsonArray feeds = arr(b, "_feeds");
        JsonObject read = obj(b, "_read");
        int unread = 0;
        int from = read.has(userId) ? read.get(userId).getAsInt() : 0;
        for (int i = from; i < feeds.size(); i++) {
            JsonObject f = feeds.get(i).getAsJsonObject();
            unread += !f.has("is_deleted") && !userId.equals(str(f, "actor")) ? 1 : 0;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("unread_feed_count", unread);
        // The read time: when the last read feed was made (the binder, before any is read).
        JsonObject last = from > 0 ? feeds.get(from - 1).getAsJsonObject() : b;
        entry.addProperty("read_time", last.has("created_time") ? last.get("created_time").getAsLong() : 0);
        return entry;
    }
}
