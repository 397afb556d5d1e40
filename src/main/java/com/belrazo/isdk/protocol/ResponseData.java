/*
 * Node view typed as ResponseData; getList and getDataList return the same children, getData a
 * single child or null, and getStringList the values as strings, a plain value giving a list of
 * one.
 */
package com.belrazo.isdk.protocol;

import com.google.gson.JsonElement;

import java.util.List;

/** A JSON node of a server answer (see Node). */
public class ResponseData extends Node<ResponseData> {
    public ResponseData(JsonElement json) {
        super(json);
    }

    @Override
    ResponseData wrap(JsonElement element) {
        return new ResponseData(element);
    }

    public List<ResponseData> getList(String key) {
        return list(key);
    }

    public ResponseData getData(String key) {
        return node(key);
    }

    public List<ResponseData> getDataList(String key) {
        return list(key);
    }

    public List<String> getStringList(String key) {
        return strings(key);
    }
}
