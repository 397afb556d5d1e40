package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder seen from a user's list (the user object, the binder's item id in it), e.g. the
 * personal meet room.
 */
@org.parceler.Parcel
public class Binder3 extends UserBinder {

    /** The binder's id: this item's id in the user's list. */
    public String getBinderId() {
        return id;
    }

    /** Two Binder3 are the same binder when they name the same item of the same object. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Binder3)) {
            return false;
        }
        Binder3 other = (Binder3) o;
        return java.util.Objects.equals(objectId, other.objectId) && java.util.Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(objectId, id);
    }

    /** The binder's own properties, as this list entry carries them. */
    public BinderObject getBinderObject() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(objectId);
        binder.setId(id);
        return binder;
    }

    public boolean isMeet() {
        return getBooleanProperty("is_meet");
    }

    /** A meet of the unified-communications (phone) kind. */
    public boolean isUCMeet() {
        return getBooleanProperty("is_uc_meet");
    }

    /** Whether the current user hosts this binder's meet. */
    public boolean isMeetHost() {
        String host = getStringProperty("meet_host_id");
        return host != null && host.equals(com.belrazo.binder.core.SdkProvider.getBinderSdk().getUserId());
    }

    public String getMeetUrl() {
        return getStringProperty("meet_url");
    }

    /** The key of the binder's meet session (the same property as getSessionKey). */
    public String getMeetKey() {
        return getStringProperty("session_key");
    }

    public int getMemberCount() {
        return getIntProperty("member_count");
    }

    public boolean isRestricted() {
        return getBooleanProperty("is_restricted");
    }

    public boolean isTransactionBinder() {
        return getBooleanProperty("is_transaction");
    }

    /** The binder's transactions (items of the binder's own object). */
    public List<BinderTransaction> getTransactions() {
        List<BinderTransaction> transactions = new ArrayList<>();
        List<String> ids = getListProperty("transactions");
        if (ids != null) {
            for (String transactionId : ids) {
                BinderTransaction transaction = new BinderTransaction();
                transaction.setObjectId(id);
                transaction.setId(transactionId);
                transactions.add(transaction);
            }
        }
        return transactions;
    }

    /**
     * The relation this binder is the conversation of (a direct conversation), or null: the one it
     * names, else the known relation whose board it is.
     */
    public Relation getRelation() {
        String relationId = getStringProperty("relation_id");
        return relationId != null ? new Relation(getStringProperty("relation_owner"), relationId)
                : com.belrazo.core.EntityStore.getInstance().getRelationCache().findRelationOfBoard(getId());
    }

    /** The binder's name (a meet's topic). */
    public String getTopic() {
        return getStringProperty("name");
    }

    /** A scheduled meet that repeats. */
    public boolean isRecurring() {
        return getBooleanProperty("is_recurring");
    }

    /** The meet has started: the server marks it with its start time (an ended meet keeps it). */
    public boolean isStarted() {
        return getStartedTime() != 0;
    }

    /** The meet has ended. */
    public boolean isEnded() {
        return getBooleanProperty("is_ended");
    }

    /** The key of the binder's meet session, which joins it. */
    public String getSessionKey() {
        return getStringProperty("session_key");
    }

    /** The social network the binder connects to: 0 none, 10 WeChat, 20 LINE, 30 WhatsApp. */
    public int getSocialType() {
        return getIntProperty("social_type");
    }

    public String getName() {
        return getStringProperty("name");
    }

    /** State of a live-connect (ACD) binder: 10 connecting, 20 connected. */
    public long getAcdStatus() {
        return getLongProperty("acd_status");
    }

    public int getUnreadFeedCount() {
        return getIntProperty("unread_feed_count");
    }

    /** The binder's owner, or null. */
    public BinderMember getOwner() {
        return getBinderObject().getOwner();
    }

    /** A meeting is going on in this binder now. */
    public boolean isMeetInProgress() {
        return getBooleanProperty("meet_in_progress");
    }

    public boolean isGroup() {
        return getBooleanProperty("is_group");
    }

    /** A social channel (Line, WeChat, WhatsApp, ...) with a client. */
    public boolean isSocial() {
        return getSocialType() != 0;
    }

    public boolean isLocked() {
        return getBooleanProperty("is_locked");
    }

    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }

    public boolean isArchived() {
        return getBooleanProperty("is_archived");
    }

    /** How much of the binder's activity notifies the user. */
    public int getNotificationLevel() {
        return getIntProperty("notification_level");
    }

    /** 0: a relation with an org client; other values: the social channel's type. */
    public int getRole() {
        return getIntProperty("role");
    }

    /** Members invited who have not joined yet. */
    public int getPendingCount() {
        return getIntProperty("pending_count");
    }

    /** The binder's members (items of the binder's own object). */
    public List<BinderMember> getMembers() {
        List<BinderMember> members = new ArrayList<>();
        List<String> ids = getListProperty("members");
        if (ids != null) {
            for (String userId : ids) {
                BinderMember member = new BinderMember();
                member.setObjectId(getBinderId());
                member.setId(userId);
                members.add(member);
            }
        }
        return members;
    }

    public int getParticipantCount() {
        return getIntProperty("participant_count");
    }

    /** The user's personal meet room. */
    public boolean isMeetRoom() {
        return getBooleanProperty("is_meet_room");
    }

    public long getLastActivityTime() {
        return getLongProperty("last_activity_time");
    }

    public boolean isFavorite() {
        return getBooleanProperty("is_favorite");
    }

    /** Meets may be held in this binder. */
    public boolean isMeetEnabled() {
        return !getBooleanProperty("is_meet_disabled");
    }

    /** A meet scheduled with an end time, not only a start. */
    public boolean isTimeSpanned() {
        return getLongProperty("end_time") > 0;
    }

    /** The meet's recording, an item of the binder; null when it has none. */
    public Recording getRecording() {
        String recordingId = getStringProperty("recording_id");
        if (recordingId == null) {
            return null;
        }
        Recording recording = new Recording();
        recording.setObjectId(getBinderId());
        recording.setId(recordingId);
        return recording;
    }
}
