package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BinderMember;

/**
 * A binder member with the time the member last read the binder.
 */
public class MemberInfo {

    private final BinderMember member;
    private final long readTime;

    public MemberInfo(BinderMember member, long readTime) {
        this.member = member;
        this.readTime = readTime;
    }

    public BinderMember getMember() {
        return member;
    }

    public long getReadTime() {
        return readTime;
    }
}
