/*
 * Holds one process-wide list of subscribers; register skips an object already present (by
 * equals), so a double register needs only one unregister.
 */
package com.belrazo.binder.base.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the objects that take the app's events while they are registered.
 */
public class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    /**
     * Copy-on-write, so changes never disturb an iteration in progress.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
