/*
 * Declares what the change-password activity asks of its presenter: a rule fetch with the caller's
 * callback, the change itself, and verification.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.base.mvp.BasePresenter;
import com.belrazo.isdk.protocol.ResponseData;

interface ChangePasswordPresenter extends BasePresenter<ChangePasswordView,Void> {
    void fetchPasswordRules(BaseApi.Callback<ResponseData> callback);
    void changePassword(String oldPassword, String newPassword);
    void verifyPassword(String password);
}
