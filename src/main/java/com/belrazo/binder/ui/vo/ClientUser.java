package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BaseMember;

import org.parceler.Parcel;

/** A client as screens pass it on: the ids that find the member in the local store again. */
@Parcel
public class ClientUser {
    String objectId;
    String itemId;

    public void setMember(BaseMember member) {
        objectId = member.getObjectId();
        itemId = member.getId();
    }

    public BaseMember getMember() {
        BaseMember member = new BaseMember();
        member.setObjectId(objectId);
        member.setId(itemId);
        return member;
    }
}
