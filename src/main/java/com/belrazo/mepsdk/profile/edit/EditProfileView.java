package com.belrazo.mepsdk.profile.edit;

import com.belrazo.binder.model.entity.OrgUser;

/**
 * A page that edits the user's own profile.
 */
public interface EditProfileView {
    void showProgress();

    void hideProgress();

    /** The profile was saved on the server. */
    void onProfileSaved();

    /** The current user changed. */
    void onUserUpdated(OrgUser user);
}
