// Stand-in for the app's server: the keys of meets, and the mark that a meet runs.
package com.belrazo.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A meet's key is kept on its binder as session_key, the name the client reads it under, and maps
 * back to the binder (CHECK_PERSONAL_ROOM): personal rooms get their user's meet key, scheduled
 * meets a new one.
 */
final class MeetHandlers {
    private MeetHandlers() {
    }

    static void register(StubServer s) {
        s.register("START_MEET", c -> markRunning(c, true));
        s.register("END_MEET", c -> markRunning(c, false));
        for (Map.Entry<String, String> room : s.state.meetRooms.entrySet()) {
            JsonObject binder = s.state.binders.get(room.getValue());
            if (binder != null) {
                binder.addProperty("session_key", room.getKey());
            }
        }
    }

    /**
     * START_MEET, END_MEET: the meet of the key (meet_key) runs from now on, or no longer. It runs
     * from its started_time (kept when it is opened again) until it ends: a personal room's mark
     * is gone then, a meet keeps it and is ended (is_ended, ended_time) until it is started again;
     * each member's binder list is pushed the change. 404: no meet has that key; 403: the caller
     * is not the meet's host (meet_host_id).
     */
    private static void markRunning(Call c, boolean running) throws StubServer.Fail {
        String id = c.state.meetRooms.get(c.need("meet_key"));
        if (id == null) {
            throw new StubServer.Fail(404, "no meet " + c.str("meet_key"));
        }
        JsonObject meet = c.state.binder(id);
        if (!c.meId().equals(State.str(meet, "meet_host_id"))) {
            throw new StubServer.Fail(403, "not the host of " + id);
        }
        if (!running && meet.has("is_meet")) {
            // A meet ends and keeps when it started: the names the client reads.
            meet.addProperty("is_ended", true);
            meet.addProperty("ended_time", System.currentTimeMillis());
        } else if (!running) {
            meet.remove("started_time");
        } else if (!meet.has("started_time") || meet.has("is_ended")) {
            // Started again after its end, a meet runs again.
            meet.remove("is_ended");
            meet.remove("ended_time");
            meet.addProperty("started_time", System.currentTimeMillis());
        }
        for (com.google.gson.JsonElement member : State.arr(meet, "_members")) {
            PeopleHandlers.publishEntry(c, member.getAsString(), meet, "UPDATE");
        }
    }

    /** 403 on a meet (is_meet) from anyone but its host (meet_host_id): only the host renames or deletes it. */
    static void needHost(Call c, JsonObject binder) throws StubServer.Fail {
        if (binder.has("is_meet") && !c.meId().equals(State.str(binder, "meet_host_id"))) {
            throw new StubServer.Fail(403, "not the host of " + State.str(binder, "id"));
        }
    }

    /**
     * Rings a user invited into a meet: the meet-invitation push (action MIA) with the meet's
     * session key and binder, and who invites.
     */
    static void ring(Call c, JsonObject meet, JsonObject invitee) throws StubServer.Fail {
        Map<String, String> data = new java.util.LinkedHashMap<>();
        data.put("action_loc_key", "MIA");
        if (meet.has("session_key")) {
            data.put("session_key", meet.get("session_key").getAsString());
        }
        data.put("board_id", meet.get("id").getAsString());
        JsonObject me = c.state.users.get(c.meId());
        data.put("arg1", me != null && me.has("name") ? me.get("name").getAsString() : "");
        data.put("arg2", meet.has("name") ? meet.get("name").getAsString() : "");
        Pushes.send(c.state, invitee.get("id").getAsString(), data);
    }

    /** Gives a meet binder a new key of nine digits, found again by CHECK_PERSONAL_ROOM. */
    static void keyMeet(State state, JsonObject binder) {
        String key;
        do {
            key = state.newCode() + state.newCode().substring(3);
        } while (state.meetRooms.containsKey(key));
        state.meetRooms.put(key, binder.get("id").getAsString());
        binder.addProperty("session_key", key);
    }
}
