package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.sdk.common.model.User;

/**
 * User backed by a member entity; getUserObject hands the entity back to SDK code.
 */
public class UserImpl implements User {

    private final BaseMember member;

    public UserImpl(BaseMember member) {
        this.member = member;
    }

    public BaseMember getUserObject() {
        return member;
    }

    @Override
    public String getOrgId() {
        return member.getOrgId();
    }

    @Override
    public String getUniqueId() {
        return member.getUniqueId();
    }

    @Override
    public String toString() {
        return "UserImpl{" + member + "}";
    }
}
