/*
 * Pairs one chat member with whether that member joined, was updated or left. Both values are
 * fixed at construction.
 */
package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.chat.impl.ChatMemberImpl;

/**
 * A member of a chat who joined, changed or left.
 */
public class ChangedChatMemberInfo {

    public enum ChangedStatus {
        JOINED,
        UPDATED,
        LEFT
    }

    private final ChangedStatus status;
    /**
     * Wraps the member's BinderMember, which getBinderMember returns.
     */
    private final ChatMemberImpl member;

    public ChangedChatMemberInfo(ChangedStatus status, ChatMemberImpl member) {
        this.status = status;
        this.member = member;
    }

    public ChangedStatus getStatus() {
        return status;
    }

    public ChatMemberImpl getMember() {
        return member;
    }
}
