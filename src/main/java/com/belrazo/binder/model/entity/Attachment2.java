package com.belrazo.binder.model.entity;

/**
 * What an invitation token names: the group (team or org, the object) and the group's user it
 * invites (the item).
 */
public class Attachment2 extends BaseMember {

    public Attachment2(String groupId, String groupUserId) {
        setObjectId(groupId);
        setId(groupUserId);
    }

    public String getGroupId() {
        return objectId;
    }

    public String getGroupUserId() {
        return id;
    }

    /** The invited group user is the logged-in user. */
    public boolean isMyself() {
        return getBooleanProperty("is_myself");
    }

    /** The token is a client's link (a client invites itself), not a member invitation. */
    public boolean isClientLink() {
        return getBooleanProperty("is_client_link");
    }

    /** The user id of the invited group user. */
    public String getUserId() {
        return getStringProperty("user_id");
    }

    public String getEmail() {
        return getStringProperty("email");
    }

    public String getFirstName() {
        return getStringProperty("first_name");
    }

    public String getLastName() {
        return getStringProperty("last_name");
    }

    public String getTitle() {
        return getStringProperty("title");
    }

    /** The invited user has no account of the org (a guest). */
    public boolean isGuest() {
        return getBooleanProperty("is_guest");
    }

    /** The kind of the invited group user (40: a client). */
    public int getType() {
        return getIntProperty("type");
    }

    public boolean isInactive() {
        return getBooleanProperty("is_inactive");
    }

    public boolean isRestricted() {
        return getBooleanProperty("is_restricted");
    }
}
