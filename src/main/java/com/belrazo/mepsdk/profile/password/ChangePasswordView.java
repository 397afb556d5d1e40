package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.base.mvp.BaseView;

/**
 * The change password screen as its presenter sees it.
 */
interface ChangePasswordView extends BaseView {
    void showProgress();

    void hideProgress();

    void onSuccess();

    void showAlert(int errorCode, String errorMessage);

    void onPasswordVerified(boolean valid, String password);
}
