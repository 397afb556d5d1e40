package com.belrazo.binder.common.event;

/**
 * An app event: its type (e.g. 193 a flow page opened, 194 a flow closed, 197 a flow deleted)
 * and the object it is about, if any.
 */
public class Event {

    /** A subscriber of the EventBus that takes its events. */
    public interface Listener {
        void onEvent(Event event);
    }

    private final Object data;
    private final int type;

    public Event(int type) {
        this(null, type);
    }

    public Event(Object data, int type) {
        this.data = data;
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
