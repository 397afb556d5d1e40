/*
 * Answers the User getters from a wrapped BaseMember. writeToParcel writes two strings, object id
 * then id, and CREATOR reads them back into a new, otherwise empty BaseMember. After a trip
 * through a Parcel, getOrgId and getUniqueId therefore answer from that bare member.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.sdk.common.model.User;

/**
 * User backed by a member entity; getUserObject hands the entity back to SDK code. It travels in
 * a Bundle as the member's store keys (object id, item id).
 */
public class UserImpl implements User, Parcelable {

    public static final Parcelable.Creator<UserImpl> CREATOR = new Parcelable.Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel in) {
            BaseMember member = new BaseMember();
            // The read order must match writeToParcel: object id first, then id. Swapping either
            // side mixes up the two keys.
            member.setObjectId(in.readString());
            member.setId(in.readString());
            return new UserImpl(member);
        }

        @Override
        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }
    };

    private final BaseMember member;

    /**
     * The member is kept by reference. A null member makes getOrgId, getUniqueId and writeToParcel
     * throw.
     */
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(member.getObjectId());
        dest.writeString(member.getId());
    }

    @Override
    public String toString() {
        return "UserImpl{" + member + "}";
    }
}
