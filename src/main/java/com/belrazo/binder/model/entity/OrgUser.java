/*
 * Models an organization user whose accessors mostly map one-to-one onto string, boolean, int,
 * long and list properties read by key through the inherited property methods. Each picture size
 * gets a single-flight upload: a key field is set to a random UUID when the request starts and
 * cleared in the callback once the status completes, so calls made while one is pending do
 * nothing. A few values use other sources: the org name prefers a locally configured brand name,
 * read-receipt support is read from the organization's entity, and team ids become Member objects.
 * Both send and action permissions derive from isRestrictedUser.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.service.LocalConfigStore;
import com.belrazo.binder.service.OutOfOfficeConfig;
import com.belrazo.binder.core.PropertyUploadCallback;
import com.belrazo.isdk.protocol.ResponseStatus;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OrgUser extends BaseMember {

    /**
     * Non-empty while a picture2x request is pending; the completing response clears it.
     */
    private String picture2xKey;

    /**
     * Non-empty while a picture4x request is pending; kept separate so both sizes can upload at
     * once.
     */
    private String picture4xKey;

    /** The user has linked a social account that can open social channels. */
    public boolean hasFbAuthToken() {
        return getBooleanProperty("has_fb_auth_token");
    }

    @Override
    public String getUserId() {
        return super.getStringProperty("user_id");
    }

    @Override
    public void uploadPicture2x(EntityListener listener) {
        if (StringUtils.isEmpty(picture2xKey)) {
            picture2xKey = UUID.randomUUID().toString();
            super.requestProperty("picture2x", picture2xKey, new PropertyUploadCallback("picture2x", listener) {
                @Override
                public void onResponse(ResponseStatus status, String result) {
                    // The base callback reports to the listener before the key is released; an
                    // incomplete status keeps the key, blocking further picture2x uploads.
                    super.onResponse(status, result);
                    if (status.isCompleted()) {
                        picture2xKey = null;
                    }
                }
            });
        }
    }

    @Override
    public void uploadPicture4x(EntityListener listener) {
        if (StringUtils.isEmpty(picture4xKey)) {
            picture4xKey = UUID.randomUUID().toString();
            super.requestProperty("picture4x", picture4xKey, new PropertyUploadCallback("picture4x", listener) {
                @Override
                public void onResponse(ResponseStatus status, String result) {
                    // Same release rule as picture2x, applied only to the picture4x key.
                    super.onResponse(status, result);
                    if (status.isCompleted()) {
                        picture4xKey = null;
                    }
                }
            });
        }
    }

    public boolean isAdminMember() {
        // Only a member type exactly equal to 3 returns true.
        return getMemberType() == 3;
    }

    @Override
    public boolean isDisabled() {
        return super.getBooleanProperty("is_disabled");
    }

    @Override
    public boolean isEmailVerified() {
        return super.getBooleanProperty("is_email_verified");
    }

    public List<Member> getTeams() {
        List<Member> teams = new ArrayList<>();
        // A null list yields an empty result; each id becomes a Member bound to EntityStore's
        // current object id, not to this user's own objectId, and duplicate ids give duplicate
        // members.
        List<String> teamIDs = super.getListProperty("teams");
        if (teamIDs != null) {
            for (String teamID : teamIDs) {
                Member member = new Member();
                member.setId(teamID);
                member.setObjectId(EntityStore.getCurrentObjectId());
                teams.add(member);
            }
        }
        return teams;
    }

    public boolean hasInitials() {
        return super.getBooleanProperty("has_initials");
    }

    public boolean hasSignature() {
        return super.getBooleanProperty("has_signature");
    }

    public boolean hasReadReceipt() {
        // Without an org id the answer is false; otherwise the flag is read from the entity keyed
        // by the org id, not from this user's properties.
        String orgId = getOrgId();
        if (StringUtils.isEmpty(orgId)) {
            return false;
        } else {
            return EntityStore.getBooleanProperty(orgId, "", "has_read_receipt");
        }
    }

    public int getSessionNotificationLevel() {
        return getIntProperty("session_notification_level");
    }

    public String getInitialsText() {
        return super.getStringProperty("initials_text");
    }

    @Override
    public String getOrgId() {
        return super.getStringProperty("org_id");
    }

    @Override
    public String getUniqueId() {
        return super.getStringProperty("unique_id");
    }

    @Override
    public boolean isMyself() {
        return super.getBooleanProperty("is_myself");
    }

    @Override
    public String getInitials() {
        return super.getStringProperty("initials");
    }

    @Override
    public String getTitle() {
        return super.getStringProperty("title");
    }

    @Override
    public String getOrgName() {
        // A new store is opened on every call and cleaned up before any return, so nothing is held
        // between calls.
        LocalConfigStore conf = new LocalConfigStore();
        String str = conf.getString("OrgConfig_BrandName", null);
        conf.cleanup();
        // A null or empty brand name falls through to the user's org_name property; any non-empty
        // brand name wins.
        if (!TextUtils.isEmpty(str)) {
            return str;
        }

        return super.getStringProperty("org_name");
    }

    @Override
    public String getPicture2x() {
        return super.getStringProperty("picture2x");
    }

    @Override
    public String getPicture4x() {
        return super.getStringProperty("picture4x");
    }

    @Override
    public String getName() {
        return super.getStringProperty("name");
    }

    @Override
    public int getMemberType() {
        return super.getIntProperty("member_type");
    }

    public long getOutOfOfficeEndTime() {
        return super.getLongProperty("out_of_office_end_time");
    }

    public OutOfOfficeConfig.OutOfOfficeMessage getOutOfOfficeMessage() {
        // The raw string is parsed again on every call; no parsed message is kept.
        return OutOfOfficeConfig.OutOfOfficeMessage.parse(getStringProperty("out_of_office_message"));
    }

    public long getOutOfOfficeStartTime() {
        return super.getLongProperty("out_of_office_start_time");
    }

    public String getSipConfiguration() {
        return super.getStringProperty("sip_configuration");
    }

    public long getAppProxyServerTime() {
        return super.getLongProperty("appproxy_server_time");
    }

    public String getSignature() {
        return super.getStringProperty("signature");
    }

    /** The user can star conversations. */
    public boolean isStarEnabled() {
        return getBooleanProperty("is_star_enabled");
    }

    /** Restricted users may not send messages. */
    public boolean canSendMessage() {
        // Shares its condition with canUseActions, so changing the restriction rule changes both
        // answers together.
        return !isRestrictedUser();
    }

    /** Restricted users may not use the chat's actions (files, voice). */
    public boolean canUseActions() {
        return !isRestrictedUser();
    }
}
