package com.belrazo.binder.model.entity;

/**
 * One entry of a live meet's roster: a user in the room, whether the user has joined or is still
 * invited, and how the user's audio is joined (VoIP or telephone).
 */
public class RoomUser {

    public enum Status {
        WAIT_FOR_RESPONSE,
        JOINED
    }

    private final String userId;
    private final boolean myself;
    private final Status status;
    private final boolean voipJoined;
    private final boolean telJoined;

    public RoomUser(String userId, boolean myself, Status status, boolean voipJoined, boolean telJoined) {
        this.userId = userId;
        this.myself = myself;
        this.status = status;
        this.voipJoined = voipJoined;
        this.telJoined = telJoined;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isMyself() {
        return myself;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isVoipJoined() {
        return voipJoined;
    }

    public boolean isTelJoined() {
        return telJoined;
    }

    @Override
    public String toString() {
        return "RoomUser{" + userId + ", " + status + ", voip=" + voipJoined + ", tel=" + telJoined + "}";
    }
}
