package com.belrazo.binder.core.event;

/**
 * Posted on the event bus when the session ends; the type tells why.
 */
public class LogoutEvent {

    private final int type;

    public LogoutEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
