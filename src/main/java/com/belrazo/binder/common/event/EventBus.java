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

    /** Hands the event to every registered subscriber that is an Event.Listener. */
    public void post(Event event) {
        for (Object subscriber : subscribers) {
            if (subscriber instanceof Event.Listener) {
                ((Event.Listener) subscriber).onEvent(event);
            }
        }
    }
}
