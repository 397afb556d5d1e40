// Stand-in for the app's server: everything it knows, in memory.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users (with passwords), orgs, binders with members/feeds/files/todos, relations, invitations,
 * contacts, tags, call logs and meet rooms. Records are JSON objects; fields that start with "_"
 * (passwords, member lists, …) are the server's own and never go to a client as properties.
 * Handlers use it under the server's lock (StubServer.handle synchronizes on it).
 */
public class State {
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> orgs = new LinkedHashMap<>();
    final Map<String, JsonObject> binders = new LinkedHashMap<>();
    final Map<String, JsonObject> relations = new LinkedHashMap<>();
    /** invitation token → {email, group_id, group_user_id, first_name?, last_name?} */
    final Map<String, JsonObject> invitations = new LinkedHashMap<>();
    final Map<String, JsonObject> callLogs = new LinkedHashMap<>();
    /** QR token → user id; access token → user id */
    final Map<String, String> qrTokens = new LinkedHashMap<>();
    final Map<String, String> accessTokens = new LinkedHashMap<>();
    /** e-mail → the verification code last sent to it */
    final Map<String, String> sentCodes = new LinkedHashMap<>();
    final Set<String> verifiedEmails = new HashSet<>();
    /** meet key → personal room binder id */
    final Map<String, String> meetRooms = new LinkedHashMap<>();
    /** app resource url → its text */
    final Map<String, String> appResources = new LinkedHashMap<>();
    /** what the server "mailed" (kind, to, text) and the user activity it was told of */
    final List<JsonObject> outbox = new ArrayList<>();
    final List<JsonObject> activities = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    /** Loads the arrays of a seed file: orgs, users, binders, relations, invitations, call_logs, app_resources. */
    public void seed(JsonObject seed) {
        load(seed, "orgs", orgs);
        load(seed, "users", users);
        load(seed, "binders", binders);
        load(seed, "relations", relations);
        load(seed, "call_logs", callLogs);
        if (seed.has("invitations")) {
            for (JsonElement e : seed.getAsJsonArray("invitations")) {
                invitations.put(e.getAsJsonObject().get("token").getAsString(), e.getAsJsonObject());
            }
        }
        if (seed.has("app_resources")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("app_resources").entrySet()) {
                appResources.put(e.getKey(), e.getValue().getAsString());
            }
        }
        for (JsonObject u : users.values()) {
            if (u.has("personal_room") && u.has("_meet_key")) {
                meetRooms.put(u.get("_meet_key").getAsString(), u.get("personal_room").getAsString());
            }
        }
    }

    private static void load(JsonObject seed, String key, Map<String, JsonObject> into) {
        if (!seed.has(key)) {
            return;
        }
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            into.put(o.get("id").getAsString(), o);
        }
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    JsonObject userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (u.has("email") && email.equalsIgnoreCase(u.get("email").getAsString())) {
                return u;
            }
        }
        return null;
    }

    /** The org a request without a logged-in user talks to: the first one. */
    JsonObject defaultOrg() {
        return orgs.isEmpty() ? null : orgs.values().iterator().next();
    }

    JsonObject orgOf(JsonObject user) {
        JsonObject org = user != null && user.has("org_id") ? orgs.get(user.get("org_id").getAsString()) : null;
        return org != null ? org : defaultOrg();
    }

    JsonObject newUser(String email, String first, String last, String password, JsonObject org) {
        JsonObject u = new JsonObject();
        String id = newId("U");
        u.addProperty("id", id);
        u.addProperty("user_id", id);
        u.addProperty("email", email);
        u.addProperty("first_name", first == null ? "" : first);
        u.addProperty("last_name", last == null ? "" : last);
        u.addProperty("name", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
        if (password != null) {
            u.addProperty("_password", password);
        }
        if (org != null) {
            u.addProperty("org_id", org.get("id").getAsString());
            u.addProperty("org_name", org.get("name").getAsString());
        }
        u.addProperty("is_email_verified", false);
        users.put(id, u);
        return u;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (value.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The user's own object and its org's (with the org's member records), as the client's store takes them. */
    void addUserObjects(ObjectList objects, JsonObject user) {
        objects.add(user.get("id").getAsString(), "", user);
        JsonObject org = orgOf(user);
        if (org != null) {
            objects.add(org.get("id").getAsString(), "", org);
            LinksHandlers.addMembers(this, objects, org);
        }
    }

    void mail(String kind, String to, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("kind", kind);
        m.addProperty("to", to);
        m.addProperty("text", text);
        outbox.add(m);
        StubServer.log("mail " + kind + " to " + to + ": " + text);
    }

    /** The text of the last mail of that kind to that address, as its reader sees it; null if none. */
    public synchronized String lastMail(String kind, String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (kind.equals(str(outbox.get(i), "kind")) && to.equalsIgnoreCase(str(outbox.get(i), "to"))) {
                return str(outbox.get(i), "text");
            }
        }
        return null;
    }

    /** How many mails of that kind went to that address, as its reader counts them. */
    public synchronized int mailCount(String kind, String to) {
        int n = 0;
        for (JsonObject m : outbox) {
            n += kind.equals(str(m, "kind")) && to.equalsIgnoreCase(str(m, "to")) ? 1 : 0;
        }
        return n;
    }

    /** The user activity posted so far. */
    public synchronized List<JsonObject> activities() {
        return new ArrayList<>(activities);
    }

    /** The member ids of a binder as a JSON array ("[]" if there is no such binder). */
    public synchronized String members(String binderId) {
        return binders.containsKey(binderId) ? arr(binders.get(binderId), "_members").toString() : "[]";
    }

    /** The user's contacts (their user ids) as a JSON array ("[]" if there is no such user). */
    public synchronized String contacts(String userId) {
        return users.containsKey(userId) ? arr(users.get(userId), "_contacts").toString() : "[]";
    }

    /** The ids of all binders. */
    public synchronized List<String> binderIds() {
        return new ArrayList<>(binders.keySet());
    }

    /** A binder's name (null if there is no such binder). */
    public synchronized String binderName(String binderId) {
        return binders.containsKey(binderId) ? str(binders.get(binderId), "name") : null;
    }

    /** A copy of a binder's to-do as the server holds it (null if there is none). */
    public synchronized JsonObject todo(String binderId, String todoId) {
        JsonObject b = binders.get(binderId);
        for (JsonElement t : b == null ? new JsonArray() : arr(b, "_todos")) {
            if (todoId.equals(str(t.getAsJsonObject(), "id"))) {
                return t.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** Copies of the binders' records as the server keeps them. */
    public synchronized List<JsonObject> binderRecords() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject b : binders.values()) {
            copies.add(b.deepCopy());
        }
        return copies;
    }

    /** How many binders the server keeps. */
    public synchronized int binderCount() {
        return binders.size();
    }

    /** A copy of the server's record of the user with that e-mail, or null. */
    public synchronized JsonObject userRecord(String email) {
        for (JsonObject u : users.values()) {
            if (email.equalsIgnoreCase(str(u, "email"))) {
                return u.deepCopy();
            }
        }
        return null;
    }

    JsonObject binder(String id) throws StubServer.Fail {
        JsonObject b = id == null ? null : binders.get(id);
        if (b == null) {
            throw new StubServer.Fail(404, "no binder " + id);
        }
        return b;
    }

    JsonObject newBinder(String name, String... memberIds) {
        JsonObject b = new JsonObject();
        String id = newId("B");
        b.addProperty("id", id);
        b.addProperty("name", name);
        b.addProperty("created_time", System.currentTimeMillis());
        JsonArray members = arr(b, "_members");
        for (String m : memberIds) {
            if (m != null && !contains(members, m)) {
                members.add(m);
            }
        }
        binders.put(id, b);
        return b;
    }
}
