/*
 * Keeps one shared list of listener objects, each held at most once and guarded by the instance's
 * lock.
 */
package com.belrazo.binder.core.events;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that listen while they live: registered when made, unregistered when destroyed.
 */
public class ListenerRegistry {

    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    private final List<Object> listeners = new ArrayList<>();

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object listener) {
        // A second registration of an equal object is ignored, so a single unregister removes it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a copy, so callers can iterate while others register or unregister.
     */
    public synchronized List<Object> getListeners() {
        return new ArrayList<>(listeners);
    }
}
