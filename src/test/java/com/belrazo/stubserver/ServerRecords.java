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

    /** How many relations the two users have, either way round. */
    public static int relationCount(State state, String oneId, String otherId) {
        synchronized (state) {
            int count = 0;
            for (JsonObject r : state.relations.values()) {
                java.util.List<String> pair = java.util.Arrays.asList(State.str(r, "_owner"), State.str(r, "user_id"));
                count += pair.contains(oneId) && pair.contains(otherId) ? 1 : 0;
            }
            return count;
        }
    }

    /** An invitation of the first org for the e-mail with the invited person's names, as an admin would send one. */
    public static void addInvitation(State state, String token, String email, String first, String last) {
        synchronized (state) {
            JsonObject inv = new JsonObject();
            inv.addProperty("token", token);
            inv.addProperty("email", email);
            inv.addProperty("first_name", first);
            inv.addProperty("last_name", last);
            inv.addProperty("group_id", State.str(state.defaultOrg(), "id"));
            inv.addProperty("group_user_id", "GU-" + token);
            state.invitations.put(token, inv);
        }
    }

    /** Restricts (or frees) a user and a chat, as the org's admin would. */
    public static void restrict(State state, String userId, String binderId, boolean restricted) {
        synchronized (state) {
            state.users.get(userId).addProperty("is_restricted_user", restricted);
            state.binders.get(binderId).addProperty("is_restricted", restricted);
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
