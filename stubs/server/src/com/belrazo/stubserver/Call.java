// Stand-in for the app's server: one request being answered.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The request's fields, read from its "data", "params" and "args" alike, and the answer being made. */
public class Call {
    final StubServer server;
    final State state;
    final Connection connection;
    final String type;
    final String id;
    final String objectId;
    final String itemId;
    final String binderId;
    final boolean subscribe;
    private final JsonObject request;
    private JsonElement data = new JsonObject();
    final ObjectList objects = new ObjectList();
    private String topic;

    Call(StubServer server, Connection connection, JsonObject request) {
        this.server = server;
        this.state = server.state;
        this.connection = connection;
        this.request = request;
        this.type = text(request, "type");
        this.id = text(request, "id");
        this.objectId = text(request, "object_id");
        this.itemId = text(request, "item_id");
        this.binderId = text(request, "binder_id");
        this.subscribe = request.has("subscribe") && request.get("subscribe").getAsBoolean();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field of the request from data, params or args. */
    JsonElement get(String key) {
        for (String section : new String[]{"data", "params", "args"}) {
            JsonElement s = request.get(section);
            if (s != null && s.isJsonObject() && s.getAsJsonObject().has(key)
                    && !s.getAsJsonObject().get(key).isJsonNull()) {
                return s.getAsJsonObject().get(key);
            }
        }
        return null;
    }

    String str(String key) {
        JsonElement e = get(key);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    String need(String key) throws StubServer.Fail {
        String v = str(key);
        if (v == null || v.isEmpty()) {
            throw new StubServer.Fail(400, "missing " + key);
        }
        return v;
    }

    boolean bool(String key) {
        JsonElement e = get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equals(e.getAsString()));
    }

    int integer(String key, int fallback) {
        JsonElement e = get(key);
        try {
            return e == null ? fallback : e.getAsInt();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    JsonArray array(String key) {
        JsonElement e = get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The logged-in user of this connection. */
    JsonObject me() throws StubServer.Fail {
        String uid = connection.userId;
        JsonObject user = uid == null ? null : state.users.get(uid);
        if (user == null) {
            throw new StubServer.Fail(401, "not logged in");
        }
        return user;
    }

    String meId() throws StubServer.Fail {
        return me().get("id").getAsString();
    }

    /** The answer's "data" object. */
    JsonObject data() {
        if (!data.isJsonObject()) {
            data = new JsonObject();
        }
        return data.getAsJsonObject();
    }

    /** An answer whose "data" is not an object (e.g. the id list of RETRIEVE_LIST todos). */
    void setData(JsonElement data) {
        this.data = data;
    }

    /** Pushes for topic go to this request's id once the answer is out (if it asked to subscribe). */
    void subscribeTo(String topic) {
        if (subscribe) {
            this.topic = topic;
        }
    }

    void publish(String topic, JsonObject pushData, ObjectList pushObjects) {
        server.publish(topic, pushData, pushObjects);
    }

    JsonObject answer() {
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("code", "SUCCESS");
        a.add("data", data);
        if (!objects.isEmpty()) {
            a.add("objects", objects.toJson(connection.userId));
        }
        if (topic != null) {
            a.addProperty("_subscribe", topic);
        }
        return a;
    }

    JsonObject error(int code, String message) {
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("code", "ERROR");
        a.addProperty("error_code", code);
        a.addProperty("error_message", message);
        return a;
    }
}
