package com.belrazo.binder.common.event;

import java.util.concurrent.CopyOnWriteArraySet;

/** The bus of BinderEvents: screens register while they listen and unregister when they go. */
public final class BinderEventBus {
    private static final BinderEventBus INSTANCE = new BinderEventBus();

    private final CopyOnWriteArraySet<Object> subscribers = new CopyOnWriteArraySet<>();

    private BinderEventBus() {
    }

    public static BinderEventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
