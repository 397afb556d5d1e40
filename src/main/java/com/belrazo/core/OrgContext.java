package com.belrazo.core;

import com.belrazo.binder.model.entity.Owner;

/**
 * The org the app works in (the fetched group of GroupManager) and its SSO set-up.
 */
public class OrgContext {

    /** The org's SSO identity provider; idpId is null when the org has none. */
    public static class SsoConfig {
        public final String idpId;

        SsoConfig(String idpId) {
            this.idpId = idpId;
        }
    }

    private final GroupManager groupManager;

    OrgContext(GroupManager groupManager) {
        this.groupManager = groupManager;
    }

    public SsoConfig getSsoConfig() {
        Owner org = groupManager.getOrg();
        return new SsoConfig(org == null ? null : org.getStringProperty("sso_idp_id"));
    }

    /** The org; an empty one (no id) before it is fetched. */
    public Owner getOrganization() {
        Owner org = groupManager.getOrg();
        return org != null ? org : new Owner();
    }
}
