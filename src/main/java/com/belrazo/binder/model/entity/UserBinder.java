package com.belrazo.binder.model.entity;

/**
 * A binder in the current user's list (item of the user's object).
 */
public class UserBinder extends BaseEntity {

    public int getType() {
        return getIntProperty("type");
    }

    public String getBinderId() {
        return getStringProperty("binder_id");
    }

    public long getLastActivityTime() {
        return getLongProperty("last_activity_time");
    }

    /** The id of the binder's scheduled or running meet, if any. */
    public String getMeetId() {
        return getStringProperty("meet_id");
    }

    public boolean isMeetOngoing() {
        return getBooleanProperty("is_meet_ongoing");
    }

    /** A binder made for a scheduled meet. */
    public boolean isScheduled() {
        return getBooleanProperty("is_scheduled");
    }

    /** The user has joined the binder's meet. */
    public boolean isJoined() {
        return getBooleanProperty("is_joined");
    }

    /** A binder that so far lives only on this device. */
    public boolean isLocalBoard() {
        return getBooleanProperty("is_local");
    }

    public boolean isOneOnOne() {
        return getBooleanProperty("is_one_to_one");
    }

    public BinderObject getBinder() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(getBinderId());
        return binder;
    }
}
