/*
 * Supplies the profile user to a ProfileView and keeps it shown during binder sync, while handing
 * presence display to an inner PresencePresenterImpl built for the same user. The user is read
 * once from the binder controller when the presenter is constructed. The sync listener is
 * registered in the constructor and removed in cleanup. attachView and detachView set and clear
 * the view here and forward to the presence presenter, so the same view must also serve as a
 * PresenceView. Logout goes through the client and reports back through the progress calls and
 * clearSsoLogin.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.service.BinderController;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

class ProfilePresenterImpl implements ProfilePresenter {

    private ProfileView view;

    /**
     * Sync start, finish and error all redraw the same user object read at construction; the other
     * events are ignored.
     */
    private final BinderController.SyncListener binderListener = new BinderController.SyncListener() {
        @Override
        public void onItemAdded(Binder2 item) {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onClosed() {
        }

        @Override
        public void onSyncStarted() {
            if (view != null) {
                view.showUser(user);
            }
        }

        @Override
        public void onSyncFinished() {
            if (view != null) {
                view.showUser(user);
            }
        }

        @Override
        public void onSyncError() {
            if (view != null) {
                view.showUser(user);
            }
        }

        @Override
        public void onRefresh() {
        }
    };

    /**
     * Field order matters: binder must be set before user reads from it, and user must be set
     * before the presence presenter is built with it.
     */
    private final BinderController binder = ProfileInteractorImpl.getInstance();
    private final OrgUser user = binder.getBinderInfo();

    private final PresencePresenterImpl presencePresenter = new PresencePresenterImpl(user);

    ProfilePresenterImpl() {
        binder.addListener(binderListener);
    }

    @Override
    public void logout() {
        if (view != null) {
            view.showProgress();
        }
        // Progress is hidden on both outcomes, but the SSO flag is cleared only on success.
        MEPClient.logout(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.clearSsoLogin();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("MyProfile", "performLogout: errorCode={}, errorMsg={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public OrgUser getUser() {
        return user;
    }

    @Override
    public void cleanup() {
        binder.removeListener(binderListener);
        presencePresenter.cleanup();
    }

    @Override
    public boolean canEditPresence() {
        Owner owner = CoreManager.getInstance().getOrgManager().getOwner();
        return owner.isPresenceManager() || owner.isPresenceEditor();
    }

    @Override
    public void initPresence(Void aVoid) {
        presencePresenter.initPresence(aVoid);
    }

    @Override
    public void attachView(ProfileView view) {
        this.view = view;
        this.view.showUser(user);
        presencePresenter.attachView(view);
    }

    @Override
    public void detachView() {
        this.view = null;
        presencePresenter.detachView();
    }
}
