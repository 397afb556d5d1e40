package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.Binder3;

/**
 * A chat as the host app sees it: one binder.
 */
public class ChatImpl {

    private final Binder3 binder;

    public ChatImpl(Binder3 binder) {
        this.binder = binder;
    }

    public String getId() {
        return binder.getBinderId();
    }
}
