/*
 * Builds one outgoing request: setters fill the header fields, the adders convert any Java value
 * into a Gson element under its section, and toJson assembles the wire object on demand. Paired
 * setters and adders write the same field or section, so either name may be used, and writing a
 * key again replaces its earlier value.
 */
package com.belrazo.isdk.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * One request to the server. On the wire it is one JSON object:
 * {"type", "id", "object_id", "item_id", "binder_id", "parent_id", "subscribe", "download",
 * "local", "need_upload", "data": {…}, "params": {…}, "args": {…}}.
 * put/addDataItem/addData write "data", addParam/setParam write "params", addArg/addArgument
 * write "args".
 */
public class Request {
    private final String type;
    private String id;
    private String objectId;
    private String itemId;
    private String binderId;
    /**
     * Protected so subclasses such as JsonRequest can set parentId, local and needUpload.
     */
    protected String parentId;
    private boolean subscribe;
    private boolean download;
    protected boolean local;
    protected boolean needUpload;
    /**
     * The three sections are built once and carried into every toJson result as they are, so each
     * appears on the wire even when empty, as {}.
     */
    private final JsonObject data = new JsonObject();
    private final JsonObject params = new JsonObject();
    private final JsonObject args = new JsonObject();

    public Request(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRequestId(String id) {
        this.id = id;
    }

    public String getRequestId() {
        return id;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public void put(String key, Object value) {
        data.add(key, toJson(value));
    }

    public void addDataItem(String key, Object value) {
        data.add(key, toJson(value));
    }

    public void addParam(String key, Object value) {
        params.add(key, toJson(value));
    }

    public void setParam(String key, Object value) {
        params.add(key, toJson(value));
    }

    public void addArg(String key, Object value) {
        args.add(key, toJson(value));
    }

    public void addArgument(String key, Object value) {
        args.add(key, toJson(value));
    }

    /** The request as it goes on the wire. */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        // The id is written even when unset, as JSON null, while the other ids are left out when
        // null.
        o.addProperty("id", id);
        if (objectId != null) {
            o.addProperty("object_id", objectId);
        }
        if (itemId != null) {
            o.addProperty("item_id", itemId);
        }
        if (binderId != null) {
            o.addProperty("binder_id", binderId);
        }
        if (parentId != null) {
            o.addProperty("parent_id", parentId);
        }
        // Flags go out only when true; false leaves the key absent.
        if (subscribe) {
            o.addProperty("subscribe", true);
        }
        if (download) {
            o.addProperty("download", true);
        }
        if (local) {
            o.addProperty("local", true);
        }
        if (needUpload) {
            o.addProperty("need_upload", true);
        }
        o.add("data", data);
        o.add("params", params);
        o.add("args", args);
        return o;
    }

    /**
     * Turns a Java value into a Gson element, checking kinds in this order; e.g. a Map of "n" to a
     * list of 1 and true becomes {"n":[1,true]}.
     */
    static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            // Gson elements and Node views are used as they are, not copied.
            return (JsonElement) value;
        }
        if (value instanceof Node) {
            return ((Node<?>) value).json;
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            // org.json values are carried across by reparsing their text.
            return JsonParser.parseString(value.toString());
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf, so a key 1 becomes "1"; values are converted
                // recursively.
                o.add(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return o;
        }
        if (value instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object item : (Collection<?>) value) {
                a.add(toJson(item));
            }
            return a;
        }
        // Arrays are read by reflection, so primitive arrays work too: an int[] of 1 and 2 becomes
        // [1,2].
        if (value.getClass().isArray()) {
            JsonArray a = new JsonArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                a.add(toJson(Array.get(value, i)));
            }
            return a;
        }
        // Any other type, such as an enum or a Character, goes out as its toString text.
        return new JsonPrimitive(String.valueOf(value));
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
