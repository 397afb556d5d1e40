package com.belrazo.binder.model.entity;

/**
 * A binder in the current user's list (item of the user's object).
 */
public class UserBinder extends BinderObject {

    public int getType() {
        return getIntProperty("type");
    }

    private String binderId;

    public String getBinderId() {
        return binderId != null ? binderId : getStringProperty("binder_id");
    }

    /** Names the binder this entry stands for before the entry is loaded. */
    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /** The current user as a member of the binder. */
    public BinderMember getCurrentMember() {
        BinderMember member = new BinderMember();
        member.setObjectId(getBinderId());
        member.setId(com.belrazo.binder.core.SdkProvider.getBinderSdk().getUserId());
        return member;
    }

    /** The binder's owner as a member, or null when unknown. */
    public BinderMember getOwnerMember() {
        String ownerId = getStringProperty("owner_id");
        if (ownerId == null) {
            return null;
        }
        BinderMember member = new BinderMember();
        member.setObjectId(getBinderId());
        member.setId(ownerId);
        return member;
    }

    /** The binder's own object. */
    public BinderObject getBinderInfo() {
        return getBinder();
    }

    public long getLastActivityTime() {
        return getLongProperty("last_activity_time");
    }

    /** The id of the binder's scheduled or running meet, if any: its session key. */
    public String getMeetId() {
        return getStringProperty("session_key");
    }

    /** An invitation into the binder that the user has not accepted yet. */
    public boolean isPending() {
        return getBooleanProperty("is_pending");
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

    public boolean isArchived() {
        return getBooleanProperty("is_archived");
    }

    public boolean isMeet() {
        return getBooleanProperty("is_meet");
    }

    /** A binder the user only observes (is not a member of). */
    public boolean isObservable() {
        return getBooleanProperty("is_observable");
    }

    /** The user starred the binder. */
    public boolean isFavorite() {
        return getBooleanProperty("is_favorite");
    }

    /** The user's unread feeds in the binder. */
    public int getUnreadFeedCount() {
        return getIntProperty("unread_feed_count");
    }

    /** When the binder's meet is scheduled to start (epoch ms). */
    public long getScheduledStartTime() {
        return getLongProperty("start_time");
    }

    /** When the binder's meet started (epoch ms); 0 before it starts (a personal room's again after its end). */
    public long getStartedTime() {
        return getLongProperty("started_time");
    }

    /** Two entries are the same when they name the same binder in the same user's list. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserBinder)) {
            return false;
        }
        UserBinder other = (UserBinder) o;
        return java.util.Objects.equals(objectId, other.objectId)
                && java.util.Objects.equals(getBinderId(), other.getBinderId());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(objectId, getBinderId());
    }

    /** When the user last read the binder: its feeds created later are unread. */
    public long getReadTime() {
        return getLongProperty("read_time");
    }
}
