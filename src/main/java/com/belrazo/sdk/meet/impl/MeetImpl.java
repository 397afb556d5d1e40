package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.sdk.meet.model.Meet;

/**
 * Meet backed by the binder that holds it.
 */
public class MeetImpl implements Meet {

    private final Binder3 userBinder;

    public MeetImpl(Binder3 userBinder) {
        this.userBinder = userBinder;
    }

    /** The meet of a binder of the user's list. */
    public MeetImpl(com.belrazo.binder.model.entity.UserBinder binder) {
        this.userBinder = new Binder3();
        this.userBinder.setObjectId(binder.getObjectId());
        this.userBinder.setId(binder.getBinderId());
    }

    public Binder3 getUserBinder() {
        return userBinder;
    }
}
