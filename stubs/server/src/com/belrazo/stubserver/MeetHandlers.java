// Stand-in for the app's server: the keys of meets.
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
        for (Map.Entry<String, String> room : s.state.meetRooms.entrySet()) {
            JsonObject binder = s.state.binders.get(room.getValue());
            if (binder != null) {
                binder.addProperty("session_key", room.getKey());
            }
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
