package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderMember;

/**
 * A binder member as a list shows it.
 */
@org.parceler.Parcel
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

    /** The member a profile screen is opened for: the ids that find it in the local store. */
    String entityObjectId;
    String entityItemId;

    public static MemberVO from(BaseMember member) {
        MemberVO vo = new MemberVO();
        vo.entityObjectId = member.getObjectId();
        vo.entityItemId = member.getId();
        return vo;
    }

    public BaseMember toEntity() {
        BaseMember member = new BaseMember();
        member.setObjectId(entityObjectId);
        member.setId(entityItemId);
        return member;
    }
}
