package com.belrazo.stubserver;

import com.google.gson.JsonObject;

/** What tests read from (and set up in) the stand-in server's records, as a person with access to the server would. */
public final class ServerRecords {

    private ServerRecords() {
    }

    /** A field of a user's record, null when unset. */
    public static String userField(State state, String userId, String field) {
        synchronized (state) {
            return State.str(state.users.get(userId), field);
        }
    }

    /** The status of the relation between an owner and a user, null when there is none. */
    public static String relationStatus(State state, String ownerId, String userId) {
        synchronized (state) {
            for (JsonObject r : state.relations.values()) {
                if (ownerId.equals(State.str(r, "_owner")) && userId.equals(State.str(r, "user_id"))) {
                    return State.str(r, "status");
                }
            }
            return null;
        }
    }

    /** A new client of the first org, as its admin would add one; answers the user id. */
    public static String addClient(State state, String email, String first, String last, String password) {
        synchronized (state) {
            JsonObject user = state.newUser(email, first, last, password, state.defaultOrg());
            user.addProperty("role", "ROLE_CLIENT");
            user.addProperty("is_email_verified", true);
            return State.str(user, "id");
        }
    }
}
