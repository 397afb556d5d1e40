package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.entity.OrgUser;

/**
 * The account screen as its presenter sees it; it also shows the user's presence.
 */
interface ProfileView extends PresenceView {
    void showUser(OrgUser user);

    void showProgress();

    void clearSsoLogin();
}
