package com.belrazo.binder.base.event;

/**
 * An app-wide event: what happened (the payload, e.g. the binder concerned) and a detail that
 * goes with it (e.g. a new name).
 */
public class AppEvent {

    private final Object payload;
    private final Object extra;

    public AppEvent(Object payload, Object extra) {
        this.payload = payload;
        this.extra = extra;
    }

    public Object getPayload() {
        return payload;
    }

    public Object getExtra() {
        return extra;
    }
}
