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
}
