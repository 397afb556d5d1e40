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

    public Binder3 getUserBinder() {
        return userBinder;
    }
}
