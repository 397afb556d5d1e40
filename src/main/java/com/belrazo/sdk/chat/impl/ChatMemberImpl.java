package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;

/**
 * A chat member as the SDK hands it to the host app.
 */
public class ChatMemberImpl {

    private final BinderMember member;

    public ChatMemberImpl(BinderMember member) {
        this.member = member;
    }

    public BinderMember getBinderMember() {
        return member;
    }
}
