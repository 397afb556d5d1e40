package com.belrazo.core;

import com.belrazo.binder.model.entity.OrgUser;

/**
 * The logged-in session: its user, what the user may do and the user's org settings.
 */
public class CoreSession {

    private static final CoreSession INSTANCE = new CoreSession();

    public static CoreSession getInstance() {
        return INSTANCE;
    }

    public OrgUser getCurrentUser() {
        return CoreManager.getInstance().getUserManager().getCurrentUser();
    }

    public UserManager.Capabilities getCapabilities() {
        return CoreManager.getInstance().getUserManager().getCapabilities();
    }

    public OrgConfig getOrgConfig() {
        return CoreManager.getInstance().getOrgConfig();
    }

    /** The logged-in user may act in conversations (not a restricted user). */
    public boolean isFeatureEnabled() {
        return getCurrentUser() == null || !getCurrentUser().isRestrictedUser();
    }
}
