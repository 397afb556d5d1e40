package com.belrazo.sdk.common.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects the host app registers for one binder (e.g. its "ChatController"), found by the binder
 * id and the object's name.
 */
public class ActionListenerManager {

    private static final ActionListenerManager INSTANCE = new ActionListenerManager();

    private final Map<String, Object> objects = new ConcurrentHashMap<>();

    public static ActionListenerManager getInstance() {
        return INSTANCE;
    }

    public void putObject(String binderId, String name, Object object) {
        objects.put(binderId + "/" + name, object);
    }

    public Object getObject(String binderId, String name) {
        return binderId == null ? null : objects.get(binderId + "/" + name);
    }
}
