package com.belrazo.binder.model.entity;

import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.util.UUID;

/**
 * An organization (the org object of the local store). load asks the server for the org's
 * object (READ_ORG_INFO), which then fills the store.
 */
public class Owner extends BaseEntity {

    /** The end of a load: completed, failed, or replaced by a later load (canceled). */
    public interface LoadListener {
        void onCanceled();

        void onCompleted();

        void onError(int errorCode, String errorMessage);
    }

    private Sdk sdk;

    private LoadListener loadListener;

    public Owner() {
    }

    public Owner(SdkClient sdk, String orgId) {
        this.sdk = sdk instanceof Sdk ? (Sdk) sdk : null;
        setObjectId(orgId);
    }

    /** The org's tags as JSON text. */
    public String getTags() {
        return getStringProperty("org_tags");
    }

    public void load(final LoadListener listener) {
        if (loadListener != null) {
            loadListener.onCanceled();
        }
        loadListener = listener;
        Request request = new Request("READ_ORG_INFO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(objectId);
        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (listener == null || loadListener != listener) {
                    return;
                }
                loadListener = null;
                if (status.isSuccess()) {
                    listener.onCompleted();
                } else {
                    listener.onError(status.getErrorCode(), status.getErrorMessage());
                }
            }
        });
    }

    /** The org is an enterprise: its members' conversations belong to the org. */
    public boolean isEnterprise() {
        return getBooleanProperty("is_enterprise");
    }

    /** Drops the running load: its listener hears nothing more. */
    public void cleanup() {
        loadListener = null;
    }

    public String getOrgId() {
        return objectId;
    }

    /** The org lets the signed-in user manage the presence of others. */
    public boolean isPresenceManager() {
        return getBooleanProperty("is_presence_manager");
    }

    /** The org lets the signed-in user edit presence. */
    public boolean isPresenceEditor() {
        return getBooleanProperty("is_presence_editor");
    }

    /** The org's name. */
    public String getOrgName() {
        return getStringProperty("name");
    }

    /** Path of the org's logo on the server, relative to its base url. */
    public String getLogoPath() {
        return getStringProperty("logo_path");
    }

    /** Url of the org's site logo. */
    public String getSiteLogoUrl() {
        return getStringProperty("site_logo_url");
    }

    /** The relation manager new self-signed-up users connect with; null when self sign-up is off. */
    public String getDefaultRm() {
        return getStringProperty("default_rm");
    }

    /** Whether signing up by scanning a relation manager's QR code is allowed. */
    public boolean isScanRmEnabled() {
        return getBooleanProperty("scan_rm_enabled");
    }

    /** Whether sign-up asks for the e-mail address first. */
    public boolean isEmailRequired() {
        return getBooleanProperty("email_required");
    }

    /** Whether the org turned off the welcome message sent to newly invited clients. */
    public boolean isWelcomeMessageDisabled() {
        return getBooleanProperty("welcome_message_disabled");
    }

    /** Whether clients can be invited over LINE. */
    public boolean isLineEnabled() {
        return getBooleanProperty("line_enabled");
    }

    /** Whether clients can be invited over WeChat. */
    public boolean isWeChatEnabled() {
        return getBooleanProperty("wechat_enabled");
    }

    /** Whether clients can be invited over WhatsApp. */
    public boolean isWhatsAppEnabled() {
        return getBooleanProperty("whatsapp_enabled");
    }
}
