package com.belrazo.mepsdk.profile;

import com.belrazo.binder.framework.base.BasePresenter;
import com.belrazo.binder.model.entity.OrgUser;

/**
 * Presenter of the account screen: the signed-in user, presence editing and logout.
 */
interface ProfilePresenter extends BasePresenter<ProfileView, Void> {
    OrgUser getUser();

    boolean canEditPresence();

    void logout();
}
