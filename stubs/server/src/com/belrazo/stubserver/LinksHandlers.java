// Stand-in for the app's server: what links into the app ask (whom a QR token names) and the
// group record of a member of the user's org, answered from the server's state.
package com.belrazo.stubserver;

import com.google.gson.JsonObject;

import static com.belrazo.stubserver.State.str;

/**
 * ANONYMOUS_QUERY_GROUP_BY_TOKEN (token): a QR token (CREATE_QR_TOKEN) names its owner as a member
 * of the owner's org: group_id (the org), group_user_id (the owner's user id), with the member's
 * record; any other token is looked up as an invitation (AccountHandlers). 404 unknown.
 * READ_GROUP_MEMBER (object_id = the org, item_id = a user id): the user's record in the
 * logged-in user's org, group_id and group_user_id as above; 404 when the user is not in it.
 * A member record carries the user's names, e-mail, title and user_id, type 40 for a client,
 * is_client_link (the token is a client's) and, in these answers, is_myself for the one asking.
 * The org's object carries the same records as its items wherever it goes (State.addUserObjects).
 */
final class LinksHandlers {
    private LinksHandlers() {
    }

    static void register(StubServer s) {
        // Replaces AccountHandlers' entry, which knows invitations only, and falls back to it.
        s.register("ANONYMOUS_QUERY_GROUP_BY_TOKEN", LinksHandlers::groupByToken);
        s.register("READ_GROUP_MEMBER", LinksHandlers::readGroupMember);
    }

    private static void groupByToken(Call c) throws StubServer.Fail {
        String owner = c.state.qrTokens.get(c.need("token"));
        if (owner == null) {
            AccountHandlers.groupByToken(c);
            return;
        }
        answerMember(c, c.state.users.get(owner));
    }

    private static void readGroupMember(Call c) throws StubServer.Fail {
        JsonObject org = c.state.orgOf(c.me());
        JsonObject user = c.itemId == null ? null : c.state.users.get(c.itemId);
        if (org == null || user == null || !str(org, "id").equals(str(user, "org_id"))) {
            throw new StubServer.Fail(404, "no member " + c.itemId);
        }
        answerMember(c, user);
    }

    private static void answerMember(Call c, JsonObject user) {
        String orgId = str(c.state.orgOf(user), "id");
        String userId = str(user, "id");
        JsonObject member = member(user);
        member.addProperty("is_myself", userId.equals(c.connection.userId));
        c.data().addProperty("group_id", orgId);
        c.data().addProperty("group_user_id", userId);
        c.objects.add(orgId, userId, member);
    }

    /** The org's object carries its members' records as its items (group_user_id = user id). */
    static void addMembers(State state, ObjectList objects, JsonObject org) {
        for (JsonObject user : state.users.values()) {
            if (str(org, "id").equals(str(user, "org_id"))) {
                objects.add(str(org, "id"), str(user, "id"), member(user));
            }
        }
    }

    static JsonObject member(JsonObject user) {
        boolean client = "ROLE_CLIENT".equals(str(user, "role"));
        JsonObject member = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "name", "email", "title", "user_id"}) {
            if (user.has(key)) {
                member.add(key, user.get(key));
            }
        }
        if (client) {
            member.addProperty("type", 40);
        }
        member.addProperty("is_client_link", client);
        return member;
    }
}
