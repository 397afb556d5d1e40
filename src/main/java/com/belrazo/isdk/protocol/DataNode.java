/*
 * Node view typed as DataNode, so node and list return DataNodes; getList and getNodes return the
 * same list, and getNode gives null when the key is missing or JSON null.
 */
package com.belrazo.isdk.protocol;

import com.google.gson.JsonElement;

import java.util.List;

/** A JSON node of a server answer (see Node). */
public class DataNode extends Node<DataNode> {
    public DataNode(JsonElement json) {
        super(json);
    }

    @Override
    DataNode wrap(JsonElement element) {
        return new DataNode(element);
    }

    public List<DataNode> getList(String key) {
        return list(key);
    }

    public DataNode getNode(String key) {
        return node(key);
    }

    public List<DataNode> getNodes(String key) {
        return list(key);
    }
}
