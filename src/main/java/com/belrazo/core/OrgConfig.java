package com.belrazo.core;

import com.belrazo.binder.c.m.FeatureFlags;
import com.belrazo.mepwl.R;

/**
 * Settings of the logged-in user's org that the screens check.
 */
public class OrgConfig {

    public boolean isCalendarEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_calendar);
    }

    /** The org lets meet links be copied or sent. */
    public boolean isMeetLinkAllowed() {
        return FeatureFlags.getInstance().isEnabled(com.belrazo.common.framework.R.bool.org_meet_link_allowed);
    }

    /** The org lets pages be shared in meets. */
    public boolean isPageSharingAllowed() {
        return FeatureFlags.getInstance().isEnabled(com.belrazo.common.framework.R.bool.org_page_sharing_allowed);
    }

    /** The org lets screens be shared in meets. */
    public boolean isScreenSharingAllowed() {
        return FeatureFlags.getInstance().isEnabled(com.belrazo.common.framework.R.bool.org_screen_sharing_allowed);
    }

    /** Participants of a meet may invite others into it. */
    public boolean isMeetInviteAllowed() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_participant_can_invite);
    }

    public boolean isInviteClientEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_invite_client);
    }

    /** The web address invite links start with: the server of the app's domain. */
    public String getInviteBaseUrl() {
        return com.belrazo.binder.ui.app.AppEnvironment.getInstance().getSdkConfig().getProvider().getBaseUrl();
    }

    public boolean isQrCodeInviteEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_qr_code_invite);
    }

    public boolean isLinkInviteEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_link_invite);
    }

    /** The org offers live connect (ACD) to its clients. */
    public boolean isACDEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_acd);
    }

    /** Members may call each other 1:1 instead of starting a meet. */
    public boolean isDirectCallEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_direct_call);
    }

    /** Meets started from the call screen are recorded. */
    public boolean isMeetRecordingEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_meet_recording);
    }
}
