package com.belrazo.core;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.c.m.FeatureFlags;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.mepwl.R;

/**
 * The logged-in user and what the org lets that user do.
 */
public class UserManager {

    /** What the org lets the user do. */
    public static class Capabilities {
        public boolean isLiveChatEnabled() {
            return FeatureFlags.getInstance().isEnabled(R.bool.enable_live_chat);
        }

        public boolean isVoiceMessageEnabled() {
            return FeatureFlags.getInstance().isEnabled(R.bool.enable_voice_message);
        }
    }

    private final Capabilities capabilities = new Capabilities();

    public OrgUser getCurrentUser() {
        return ProfileInteractorImpl.getInstance().getCurrentUser();
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    /**
     * What names the user within the signed-in user's org (the org and the user, whose
     * properties the local store holds).
     */
    public void fetchUserDetail(String userId, BaseApi.Callback<Attachment2> callback) {
        callback.onCompleted(new Attachment2(ProfileInteractorImpl.getInstance().getOrgId(), userId));
    }
}
