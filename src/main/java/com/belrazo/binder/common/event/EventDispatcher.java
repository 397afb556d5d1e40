/*
 * Holds one process-wide set of subscribers; registering the same object twice keeps one entry,
 * and the copy-on-write set lets threads register and unregister without locking.
 */
package com.belrazo.binder.common.event;

import java.util.concurrent.CopyOnWriteArraySet;

/** Dispatches the meet screens' events: presenters register while they run. */
public final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private final CopyOnWriteArraySet<Object> subscribers = new CopyOnWriteArraySet<>();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
