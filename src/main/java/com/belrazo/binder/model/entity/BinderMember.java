package com.belrazo.binder.model.entity;

/**
 * A member of a binder (item of the binder's object).
 */
@org.parceler.Parcel
public class BinderMember extends BaseMember {

    /** The same member: the same binder (object id) and user (item id). */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BinderMember)) {
            return false;
        }
        BinderMember member = (BinderMember) other;
        return java.util.Objects.equals(objectId, member.objectId) && java.util.Objects.equals(id, member.id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(objectId, id);
    }

    /** The member's access to the binder: "owner", "editor" or "viewer". */
    public String getAccessType() {
        return getStringProperty("access_type");
    }

    /** 0: joined; other values: invited and not yet joined. */
    public int getStatus() {
        return getIntProperty("status");
    }

    public boolean isActive() {
        return getStatus() == 0;
    }

    public boolean isEnabled() {
        return !isDisabled();
    }

    public boolean isModerator() {
        return getBooleanProperty("is_moderator");
    }

    public boolean isOwner() {
        return "owner".equals(getAccessType());
    }

    public boolean isEditor() {
        return "editor".equals(getAccessType());
    }

    /** The member is a team (a group of users) rather than one user. */
    public boolean isTeam() {
        return getBooleanProperty("is_team");
    }

    /** The team this member stands for, as a member of the user's object; null for a user. */
    public Member getTeam() {
        if (!isTeam()) {
            return null;
        }
        Member team = new Member();
        team.setObjectId(EntityStore.getCurrentObjectId());
        team.setId(getStringProperty("team_id"));
        return team;
    }

    /** The member is a group of users (a distribution list) rather than one user. */
    public boolean isGroup() {
        return getBooleanProperty("is_group");
    }

    /** Anyone but the binder's owner can be removed from it. */
    public boolean isRemovable() {
        return !isOwner();
    }

    /** A team has no page of its own in this build, so the tap is only logged. */
    public void openDetails() {
        com.belrazo.util.Log.i("BinderMember", "openDetails: team {}", getStringProperty("team_id"));
    }

    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }

    public void setItemId(String itemId) {
        this.id = itemId;
    }
}
