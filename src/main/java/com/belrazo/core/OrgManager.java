package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.model.entity.SsoOptions;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.mepsdk.helper.SsoOptionsParser;

/**
 * The signed-in user's org: its object and its sign-in choices.
 */
public class OrgManager {

    /**
     * The session's org, read from the local store.
     */
    public Owner getOwner() {
        return new Owner(SdkProvider.getSdk(), ProfileInteractorImpl.getInstance().getOrgId());
    }

    /**
     * The sign-in choices the app stored for the domain ("moxo_idps"); empty when none are stored.
     */
    public SsoOptions getSsoOptions() {
        String raw = (String) PrefUtils.getValue(AppEnvironment.getAppContext(), "moxo_idps", "");
        return TextUtils.isEmpty(raw) ? new SsoOptions() : SsoOptionsParser.parseSsoOptions(raw);
    }

    /** The settings of the org (the same as CoreManager.getOrgConfig). */
    public OrgConfig getOrgConfig() {
        return CoreManager.getInstance().getOrgConfig();
    }
}
