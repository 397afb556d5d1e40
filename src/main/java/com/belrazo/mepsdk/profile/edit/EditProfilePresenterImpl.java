/*
 * Runs two server calls in sequence: the user info update first, then the picture upload, started
 * only from the first call's success callback and only when uploadData1x is non-null. A failure at
 * either step goes to onFailed and ends the chain, so a failed info update never uploads the
 * picture. Results reach the view only while one is attached.
 */
package com.belrazo.mepsdk.profile.edit;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.util.Log;

/**
 * Saves the profile with UPDATE_ME (names, title, phone number), then the avatar with
 * UPDATE_ME_UPDATE_THUMBNAIL when one is given.
 */
public class EditProfilePresenterImpl implements EditProfilePresenter {
    private static final String TAG = "EditProfilePresenter";

    /**
     * Set by onViewCreate and cleared by both onViewDestroy and cleanup; each callback checks it
     * for null before use.
     */
    private EditProfileView view;

    @Override
    public void initialize(Object data) {
    }

    @Override
    public void onViewCreate(EditProfileView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public void updateProfile(String firstName, String lastName, String title, String phoneNumber,
                              String email, final String uploadData1x, final String uploadData2x,
                              final String uploadData4x) {
        Log.d(TAG, "updateProfile(), title={}, email={}", title, email);
        ProfileInteractorImpl.getInstance().updateUserInfo(firstName, lastName, title, phoneNumber, null, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // Only the first size decides; the 2x and 4x values are passed on without a check.
                if (uploadData1x == null) {
                    onSaved();
                    return;
                }
                ProfileInteractorImpl.getInstance().updateUserProfilePicture(uploadData1x, uploadData2x, uploadData4x,
                        new BaseApi.Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                onSaved();
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                onFailed(errorCode, errorMessage);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * onProfileSaved runs before onUserUpdated. With EditProfileFragment, the first closes the
     * activity, and the second receives the current user as read after the save.
     */
    private void onSaved() {
        if (view != null) {
            view.onProfileSaved();
            view.onUserUpdated(ProfileInteractorImpl.getInstance().getCurrentUser());
        }
    }

    private void onFailed(int errorCode, String errorMessage) {
        // Only progress is hidden; the error code and message go to the log, not to the view.
        Log.e(TAG, "updateProfile(), errorCode={}, message={}", errorCode, errorMessage);
        if (view != null) {
            view.hideProgress();
        }
    }
}
