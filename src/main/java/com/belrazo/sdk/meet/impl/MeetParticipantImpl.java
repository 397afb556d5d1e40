/*
 * Keeps the session's roster entry beside the user it maps to. AbsCallSession casts participants
 * to this class and reads getSessionRoster to count and pick participants. The user may be null.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.MeetParticipant;

/**
 * Participant backed by the session's roster entry.
 */
public class MeetParticipantImpl implements MeetParticipant {

    private final RoomUser roster;
    private final User user;

    public MeetParticipantImpl(RoomUser roster, User user) {
        this.roster = roster;
        this.user = user;
    }

    public RoomUser getSessionRoster() {
        return roster;
    }

    @Override
    public User getUser() {
        return user;
    }
}
