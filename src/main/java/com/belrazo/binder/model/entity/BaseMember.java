package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.PropertyUploadCallback;

import java.util.UUID;

/**
 * A person (a user or a member of a binder or org), read from the local store by property name.
 */
public class BaseMember extends User {

    public String getEmail() {
        return getStringProperty("email");
    }

    public String getName() {
        return getStringProperty("name");
    }

    public String getFirstName() {
        return getStringProperty("first_name");
    }

    public String getLastName() {
        return getStringProperty("last_name");
    }

    public String getNickname() {
        return getStringProperty("nickname");
    }

    /** The member's name at the org's single sign-on. */
    public String getOrgAlias() {
        return getStringProperty("org_alias");
    }

    public String getTitle() {
        return getStringProperty("title");
    }

    public String getOrgId() {
        return getStringProperty("org_id");
    }

    public String getOrgName() {
        return getStringProperty("org_name");
    }

    public String getUniqueId() {
        return getStringProperty("unique_id");
    }

    public String getInitials() {
        return getStringProperty("initials");
    }

    public String getPicture2x() {
        return getStringProperty("picture2x");
    }

    public String getPicture4x() {
        return getStringProperty("picture4x");
    }

    public int getMemberType() {
        return getIntProperty("member_type");
    }

    public boolean isRestrictedUser() {
        return getBooleanProperty("is_restricted_user");
    }

    public boolean isAdmin() {
        return getBooleanProperty("is_admin");
    }

    public boolean isMyself() {
        return getBooleanProperty("is_myself");
    }

    /** The user can host meets: the server gave the user a personal meet room. */
    public boolean isMeetEnabled() {
        return getStringProperty("personal_room") != null;
    }

    public boolean isDisabled() {
        return getBooleanProperty("is_disabled");
    }

    public boolean isEmailVerified() {
        return getBooleanProperty("is_email_verified");
    }

    public String getOwnerName() {
        return getStringProperty("owner_name");
    }

    public String getCreator() {
        return getStringProperty("creator");
    }

    public String getLocale() {
        return getStringProperty("locale");
    }

    public boolean isArchived() {
        return getBooleanProperty("is_archived");
    }

    public boolean isLocked() {
        return getBooleanProperty("is_locked");
    }

    public boolean isReady() {
        return getBooleanProperty("is_ready");
    }

    public void uploadPicture2x(EntityListener listener) {
        requestProperty("picture2x", UUID.randomUUID().toString(), new PropertyUploadCallback("picture2x", listener));
    }

    public void uploadPicture4x(EntityListener listener) {
        requestProperty("picture4x", UUID.randomUUID().toString(), new PropertyUploadCallback("picture4x", listener));
    }

    public boolean isClient() {
        return "ROLE_CLIENT".equals(getStringProperty("role"));
    }

    /** A member of an organization who is not one of its clients. */
    public boolean isOrgMember() {
        return !android.text.TextUtils.isEmpty(getOrgId()) && !isClient();
    }

    public boolean isInternalUser() {
        return !isClient();
    }

    /** The member's presence can be shown (the org has presence on). */
    /** The presence last queried for this person; null until a query answered. */
    private com.belrazo.binder.service.OutOfOfficeConfig.PresenceInfo presence;

    public com.belrazo.binder.service.OutOfOfficeConfig.PresenceInfo getPresence() {
        return presence;
    }

    public void setPresence(com.belrazo.binder.service.OutOfOfficeConfig.PresenceInfo presence) {
        this.presence = presence;
    }

    /** The person's record is in the local store. */
    public boolean isLoaded() {
        return getStringProperty("user_id") != null;
    }

    public boolean isPresenceSupported() {
        return getBooleanProperty("is_presence_supported");
    }

    /** The member's rank among the user's contacts; 100 marks a preferred one. */
    public int getRank() {
        return getIntProperty("rank");
    }

    /** A guest: someone without an account in the org. */
    public boolean isGuest() {
        return getBooleanProperty("is_guest");
    }

    public boolean isDeactivated() {
        return getBooleanProperty("is_deactivated");
    }

    /** The id the org shows for the member. */
    public String getDisplayId() {
        return getStringProperty("display_id");
    }

    public String getCompany() {
        return getStringProperty("company");
    }

    public String getPhoneExtension() {
        return getStringProperty("extension_phone_number");
    }
}
