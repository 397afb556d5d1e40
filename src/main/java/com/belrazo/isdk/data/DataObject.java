/*
 * Reads values from a Gson object by key, falling back to an empty object when given null so reads
 * never meet a null object.
 */
package com.belrazo.isdk.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A JSON object of a server answer, read by key. */
public class DataObject {
    private final JsonObject json;

    public DataObject(JsonObject json) {
        this.json = json != null ? json : new JsonObject();
    }

    public boolean has(String key) {
        // A key holding JSON null counts as absent.
        return json.has(key) && !json.get(key).isJsonNull();
    }

    public int getInt(String key) {
        JsonElement e = json.get(key);
        // A missing key, JSON null, an object or an array all read as 0.
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsInt();
    }

    public String getString(String key) {
        JsonElement e = json.get(key);
        // A missing key or JSON null gives null.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
