package com.belrazo.binder.common.event;

/** An event of the binder screens: its type and the data it carries. */
public class BinderEvent {
    private final int type;
    private final Object data;

    public BinderEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
