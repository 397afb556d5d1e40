package com.belrazo.binder.common.event;

import java.util.concurrent.CopyOnWriteArraySet;

/** The app's event bus: screens register while they listen and unregister when they go. */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final CopyOnWriteArraySet<Object> subscribers = new CopyOnWriteArraySet<>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
