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
