package com.belrazo.binder.model.entity;

/**
 * A meet session's binder, read from the local store by property name.
 */
public class SessionBinder extends Binder3 {

    /** The meet's scheduled end, epoch milliseconds. */
    public long getEndTime() {
        return getLongProperty("end_time");
    }

    public long getExpiryTime() {
        return getLongProperty("expiry_time");
    }

    /** 1 while the meet is active. */
    public int getStatus() {
        return getIntProperty("status");
    }

    public boolean isMeet() {
        return getBooleanProperty("is_meet");
    }

    public boolean isOpenEnded() {
        return getBooleanProperty("is_open_ended");
    }

    public boolean isSsoEnabled() {
        return getBooleanProperty("is_sso_enabled");
    }
}
