/*
 * Answers single-sign-on and identity questions about members and binders. It uses the signed-in
 * user's org membership, the member's role and the org's SSO options.
 */
package com.belrazo.mepsdk.helper;

import android.text.TextUtils;

import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.SessionBinder;
import com.belrazo.binder.model.entity.SsoOptions;
import com.belrazo.core.CoreManager;

public final class SsoPolicy {

    /**
     * Check if user can link or login with SSO for this binder.
     */
    public static boolean isSsoAllowedForBinder(SessionBinder binder) {
        BaseMember me = ProfileInteractorImpl.getInstance().getCurrentUser();
        return me.isOrgMember() && binder.isSsoEnabled();
    }

    /**
     * True only when the partner is enabled and is a client, and the current user belongs to the
     * org.
     */
    public static boolean canLinkSso(BaseMember partner) {
        BaseMember me = ProfileInteractorImpl.getInstance().getCurrentUser();
        return !partner.isDisabled() && me.isOrgMember() && partner.isClient();
    }

    /**
     * False when the member has no email or already has a unique ID. Otherwise an org member needs
     * setup when the org has no local url, and anyone else needs it when the org has no SSO url.
     */
    public static boolean needsSsoSetup(BaseMember member) {
        if (TextUtils.isEmpty(member.getEmail())) {
            return false;
        } else if (!TextUtils.isEmpty(member.getUniqueId())) {
            return false;
        }

        SsoOptions sso = CoreManager.getInstance().getOrgManager().getSsoOptions();
        if (member.isOrgMember()) {
            return TextUtils.isEmpty(sso.localUrl);
        } else {
            return TextUtils.isEmpty(sso.ssoUrl);
        }
    }

    /**
     * Looks only at org membership: true when both the current user and the partner are org
     * members.
     */
    public static boolean isSsoUser(BaseMember partner) {
        BaseMember me = ProfileInteractorImpl.getInstance().getCurrentUser();
        return me.isOrgMember() && partner.isOrgMember();
    }

    /** An org member may ask a member of the org's clients to verify the email. */
    public static boolean isVerificationAllowed(Attachment2 detail) {
        BaseMember me = ProfileInteractorImpl.getInstance().getCurrentUser();
        return me.isOrgMember() && detail.getType() == 40 && TextUtils.equals(detail.getGroupId(), me.getOrgId());
    }

    /** The member is outside the signed-in user's org. */
    public static boolean isExternalUser(BaseMember member) {
        return !member.isOrgMember();
    }
}
