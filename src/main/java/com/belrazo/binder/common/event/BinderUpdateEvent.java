package com.belrazo.binder.common.event;

import com.belrazo.binder.model.entity.Binder3;

/** A binder changed: what happened, the id it had on the device, and the binder now. */
public class BinderUpdateEvent {
    public enum Type {
        /** A meet was scheduled in the binder, which then reached the server. */
        MEET_SCHEDULED
    }

    private final Type type;
    private final String localBinderId;
    private final Binder3 binder;

    public BinderUpdateEvent(Type type, String localBinderId, Binder3 binder) {
        this.type = type;
        this.localBinderId = localBinderId;
        this.binder = binder;
    }

    public Type getType() {
        return type;
    }

    public String getLocalBinderId() {
        return localBinderId;
    }

    public Binder3 getBinder() {
        return binder;
    }
}
