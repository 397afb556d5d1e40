// Stand-in for the app's server: the object properties an answer carries for the client's store.
package com.belrazo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** [{"object_id", "item_id", "properties"}]; fields of the server's records that start with "_" stay here. */
class ObjectList {
    private final JsonArray list = new JsonArray();

    ObjectList add(String objectId, String itemId, JsonObject record) {
        JsonObject props = new JsonObject();
        for (Map.Entry<String, JsonElement> e : record.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                props.add(e.getKey(), e.getValue());
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("object_id", objectId);
        o.addProperty("item_id", itemId == null ? "" : itemId);
        o.add("properties", props);
        list.add(o);
        return this;
    }

    boolean isEmpty() {
        return list.size() == 0;
    }

    /** The list as one viewer gets it: its own user object, and its own record as an item of it (a member), say is_myself. */
    JsonArray toJson(String viewerId) {
        JsonArray out = list.deepCopy();
        for (JsonElement e : out) {
            JsonObject o = e.getAsJsonObject();
            String item = o.get("item_id").getAsString();
            boolean self = viewerId != null && viewerId.equals(o.get("object_id").getAsString())
                    && (item.isEmpty() && o.getAsJsonObject("properties").has("email") || item.equals(viewerId));
            if (self) {
                o.getAsJsonObject("properties").addProperty("is_myself", true);
            }
        }
        return out;
    }
}
