package com.belrazo.isdk.protocol;

import com.google.gson.JsonElement;

import java.util.List;

/** A JSON node of a server answer (see Node). */
public class JsonData extends Node<JsonData> {
    public JsonData(JsonElement json) {
        super(json);
    }

    @Override
    JsonData wrap(JsonElement element) {
        return new JsonData(element);
    }

    public List<JsonData> getList(String key) {
        return list(key);
    }
}
