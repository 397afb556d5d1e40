// Stand-in for the app's server: the user's transactions (action items) and the presence a user sets.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.belrazo.stubserver.State.arr;
import static com.belrazo.stubserver.State.str;

/**
 * RETRIEVE_LIST "transactions": the transactions of every transaction binder the user is a member
 * of; UPDATE_USER_PRESENCE: the status the user chose and the out-of-office period, which
 * QUERY_USER_PRESENCE answers (see presence()).
 */
final class TransactionPresenceHandlers {
    private static final int OUT_OF_OFFICE = 400;

    private TransactionPresenceHandlers() {
    }

    static void register(StubServer s) {
        s.registerList("transactions", TransactionPresenceHandlers::transactions);
        s.register("UPDATE_USER_PRESENCE", TransactionPresenceHandlers::updatePresence);
    }

    /**
     * A transaction binder keeps "_transactions" [{id, name, type, creator, is_completed, steps: [ids]}]
     * and "_steps" [{id, assignee, order_number, is_completed}]. Answers "transactions": [{id, binder_id}];
     * each one's properties say, for the caller, whether the caller made it and whether its next
     * step waits for the caller.
     */
    private static void transactions(Call c) throws StubServer.Fail {
        String me = c.meId();
        JsonArray list = new JsonArray();
        for (JsonObject b : c.state.binders.values()) {
            if (!b.has("is_transaction") || !State.contains(arr(b, "_members"), me)) {
                continue;
            }
            String bid = str(b, "id");
            for (JsonElement e : arr(b, "_transactions")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                boolean pending = !t.has("is_completed") || !t.get("is_completed").getAsBoolean();
                pending = pending && me.equals(nextAssignee(b, t));
                t.addProperty("is_created_by_me", me.equals(str(t, "creator")));
                t.addProperty("is_pending_my_action", pending);
                t.addProperty("badge_count", pending ? 1 : 0);
                JsonObject ref = new JsonObject();
                ref.addProperty("id", str(t, "id"));
                ref.addProperty("binder_id", bid);
                list.add(ref);
                c.objects.add(bid, str(t, "id"), t);
            }
            for (JsonElement e : arr(b, "_steps")) {
                c.objects.add(bid, str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            }
        }
        c.data().add("transactions", list);
        c.subscribeTo("transactions:" + me);
    }

    /** The assignee of the transaction's first open step (lowest order), or null. */
    private static String nextAssignee(JsonObject binder, JsonObject transaction) {
        JsonObject next = null;
        for (JsonElement id : arr(transaction, "steps")) {
            for (JsonElement e : arr(binder, "_steps")) {
                JsonObject step = e.getAsJsonObject();
                boolean done = step.has("is_completed") && step.get("is_completed").getAsBoolean();
                if (id.getAsString().equals(str(step, "id")) && !done
                        && (next == null || order(step) < order(next))) {
                    next = step;
                }
            }
        }
        return next == null ? null : str(next, "assignee");
    }

    private static int order(JsonObject step) {
        return step.has("order_number") ? step.get("order_number").getAsInt() : 0;
    }

    /** status (100 available, 200 busy, …); ooo on from start_time to end_time (0: no end) with message. */
    private static void updatePresence(Call c) throws StubServer.Fail {
        JsonObject presence = State.obj(c.me(), "_presence");
        if (c.get("status") != null) {
            presence.addProperty("status", c.integer("status", 100));
        }
        if (c.get("ooo") != null) {
            presence.addProperty("ooo", c.bool("ooo"));
            presence.addProperty("start_time", c.get("start_time") == null ? System.currentTimeMillis()
                    : c.get("start_time").getAsLong());
            presence.addProperty("end_time", c.get("end_time") == null ? 0 : c.get("end_time").getAsLong());
            presence.addProperty("message", c.str("message"));
        }
    }

    /**
     * What QUERY_USER_PRESENCE tells of the user: out of office while its period runs, else the
     * status the user chose, else available while online.
     */
    static void presence(Call c, JsonObject user, boolean online) {
        JsonObject presence = user.has("_presence") ? user.getAsJsonObject("_presence") : new JsonObject();
        JsonObject data = c.data();
        long now = System.currentTimeMillis();
        boolean ooo = presence.has("ooo") && presence.get("ooo").getAsBoolean();
        long start = presence.has("start_time") ? presence.get("start_time").getAsLong() : 0;
        long end = presence.has("end_time") ? presence.get("end_time").getAsLong() : 0;
        if (ooo && start <= now && (end == 0 || now < end)) {
            data.addProperty("status", OUT_OF_OFFICE);
            data.addProperty("until_time", end);
            data.addProperty("message", str(presence, "message"));
        } else if (presence.has("status")) {
            data.addProperty("status", presence.get("status").getAsInt());
        } else {
            data.addProperty("status", online ? 100 : 0);
        }
        if (ooo) {
            // The period is known before it starts too (the account page shows when it starts).
            data.addProperty("start_time", start);
            data.addProperty("end_time", end);
        }
    }
}
