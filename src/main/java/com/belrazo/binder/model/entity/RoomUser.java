package com.belrazo.binder.model.entity;

/**
 * One entry of a live meet's roster: a user in the room, whether the user has joined or is still
 * invited, and how the user's audio is joined (VoIP or telephone).
 */
public class RoomUser implements com.belrazo.meetsdk.SessionRoster {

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

    private boolean host;
    private boolean presenter;
    private boolean voipMuted;
    private boolean telMuted;
    private String name;

    /** The roster entry's id: the user's id. */
    public String getId() {
        return userId;
    }

    /** A guest who joined without an account. */
    public boolean isAnonymous() {
        return userId == null || userId.isEmpty();
    }

    public boolean isHost() {
        return host;
    }

    public RoomUser setHost(boolean host) {
        this.host = host;
        return this;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public RoomUser setPresenter(boolean presenter) {
        this.presenter = presenter;
        return this;
    }

    public boolean isVoipMuted() {
        return voipMuted;
    }

    public RoomUser setVoipMuted(boolean muted) {
        this.voipMuted = muted;
        return this;
    }

    public boolean isTelephonyMuted() {
        return telMuted;
    }

    public RoomUser setTelephonyMuted(boolean muted) {
        this.telMuted = muted;
        return this;
    }

    @Override
    public AudioStatus getAudioStatus() {
        if (!voipJoined) {
            return AudioStatus.None;
        }
        return voipMuted ? AudioStatus.Mute : AudioStatus.Unmute;
    }

    /** The user's names and email, from the user's object in the store. */
    public String getFirstName() {
        return EntityStore.getStringProperty(userId, "", "first_name");
    }

    public String getLastName() {
        return EntityStore.getStringProperty(userId, "", "last_name");
    }

    public String getEmail() {
        return EntityStore.getStringProperty(userId, "", "email");
    }

    /** The name the roster carries (a guest's own), else the user's name in the store. */
    public String getName() {
        return name != null && !name.isEmpty() ? name : EntityStore.getStringProperty(userId, "", "name");
    }

    public RoomUser setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        return "RoomUser{" + userId + ", " + status + ", voip=" + voipJoined + ", tel=" + telJoined + "}";
    }
}
