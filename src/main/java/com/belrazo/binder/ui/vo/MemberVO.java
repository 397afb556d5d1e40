package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderMember;

/**
 * A binder member as a list shows it.
 */
public class MemberVO extends BaseVo {

    private BinderMember member;

    public BinderMember getMember() {
        return member;
    }

    public void setMember(BinderMember member) {
        this.member = member;
        if (member != null) {
            setId(member.getId());
            setName(member.getName());
        }
    }
}
