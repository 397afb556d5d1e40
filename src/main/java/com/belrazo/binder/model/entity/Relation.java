package com.belrazo.binder.model.entity;

/**
 * A relation of the current user with another user (item of the user's object).
 */
public class Relation extends BaseMember {

    public Relation(String objectId, String id) {
        setObjectId(objectId);
        setId(id);
    }

    /** Invitation not sent yet. */
    public static final int STATUS_INITIAL = 0;
    /** Invitation sent, waiting for the other user. */
    public static final int STATUS_PENDING = 100;
    /** Both users are connected. */
    public static final int STATUS_CONNECTED = 200;

    /** The server names the status; an unknown or missing name counts as not sent. */
    public int getStatus() {
        String status = getStringProperty("status");
        if ("PENDING".equals(status)) {
            return STATUS_PENDING;
        }
        if ("CONFIRMED".equals(status)) {
            return STATUS_CONNECTED;
        }
        return STATUS_INITIAL;
    }

    public boolean isConnected() {
        return getStatus() == STATUS_CONNECTED;
    }

    public String getLastName() {
        return getStringProperty("last_name");
    }

    public String getPhone() {
        return getStringProperty("phone_number");
    }

    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }

    /** The user has looked at this relation since it came. */
    public boolean isSeen() {
        return getBooleanProperty("is_seen");
    }
}
