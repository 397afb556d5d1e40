/*
 * Node view whose getChildren turns the generic ResponseContent list into ContentNodes, so each
 * child can be read with the same methods.
 */
package com.belrazo.isdk.protocol;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/** A JSON node of a server answer (see Node), read by its children. */
public class ContentNode extends ResponseContent {
    public ContentNode(JsonElement json) {
        super(json);
    }

    public String getStringValue(String key) {
        return getString(key);
    }

    public List<ContentNode> getChildren(String key) {
        // Null for a missing key or a plain value; a single object comes back as a list of one.
        List<ResponseContent> items = list(key);
        if (items == null) {
            return null;
        }
        List<ContentNode> out = new ArrayList<>();
        for (ResponseContent item : items) {
            // Each item is rewrapped around the same element, not copied.
            out.add(new ContentNode(item.json));
        }
        return out;
    }
}
