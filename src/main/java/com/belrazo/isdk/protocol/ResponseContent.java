package com.belrazo.isdk.protocol;

import com.google.gson.JsonElement;

import java.util.List;

/** A JSON node of a server answer (see Node). */
public class ResponseContent extends Node<ResponseContent> {
    public ResponseContent(JsonElement json) {
        super(json);
    }

    @Override
    ResponseContent wrap(JsonElement element) {
        return new ResponseContent(element);
    }

    public List<ResponseContent> getList(String key) {
        return list(key);
    }
}
