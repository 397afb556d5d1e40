package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * A user as a list passes it on: the entry's id and the user's id.
 */
@Parcel
public class UserVO extends BaseVo {

    String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
