/*
 * Wraps one Gson element and reads its children by key with lenient defaults: absent keys, JSON
 * null and wrong kinds give null, 0 or false instead of throwing. Keyed reads go through child,
 * except list with a null key, which uses the node itself.
 */
package com.belrazo.isdk.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * One JSON value of a server answer. The node types the callers use (ResponseData, DataNode,
 * ContentNode, ResponseContent, JsonData) are views of it.
 */
abstract class Node<T extends Node<T>> {
    protected final JsonElement json;

    Node(JsonElement json) {
        this.json = json;
    }

    /**
     * Lets node and list build children of the subclass type rather than the base.
     */
    abstract T wrap(JsonElement element);

    JsonElement child(String key) {
        // A null key, a non-object node, a missing key and a JSON null value all give null, which
        // the getters turn into their defaults.
        if (json == null || !json.isJsonObject() || key == null) {
            return null;
        }
        JsonElement e = json.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            // Primitives give their string form, so 5 reads as "5" and true as "true"; objects and
            // arrays give their JSON text.
            return e.getAsString();
        }
        return e.toString();
    }

    public String getString(String key) {
        return text(child(key));
    }

    public boolean getBoolean(String key) {
        JsonElement e = child(key);
        if (e == null || !e.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        // Only a JSON true or a string equal to "true" ignoring case count; the number 1 reads as
        // false.
        return p.isBoolean() ? p.getAsBoolean() : "true".equalsIgnoreCase(p.getAsString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public long getLong(String key) {
        JsonElement e = child(key);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            // A numeric string such as "42" parses to 42; a non-numeric string or a boolean throws
            // NumberFormatException, caught below as 0.
            return e.getAsJsonPrimitive().getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public boolean has(String key) {
        return child(key) != null;
    }

    T node(String key) {
        JsonElement e = child(key);
        return e == null ? null : wrap(e);
    }

    /** The children of key: the array's items, or the one object as a list of one; none for a plain value. */
    List<T> list(String key) {
        // A null key lists the node itself, so list(null) on an array node returns its items.
        JsonElement e = key == null ? json : child(key);
        if (e == null || e.isJsonPrimitive()) {
            return null;
        }
        List<T> out = new ArrayList<>();
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(wrap(item));
            }
        } else {
            out.add(wrap(e));
        }
        return out;
    }

    List<String> strings(String key) {
        JsonElement e = child(key);
        if (e == null) {
            return null;
        }
        List<String> out = new ArrayList<>();
        // Unlike list, a plain value yields a one-item list; JSON null items become null strings
        // and nested objects their JSON text.
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(text(item));
            }
        } else {
            out.add(text(e));
        }
        return out;
    }

    public JsonObject toJsonObject() {
        // Returns the node's own object, so changes to it show through the node; a non-object node
        // gives a fresh empty object.
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    static JsonArray array(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
