/*
 * Presenter contract that sends a reset link and reports to a SendResetLinkView.
 */
package com.belrazo.mepwl.password;

import com.belrazo.binder.framework.mvp.BasePresenter;

interface ResetPasswordPresenter extends BasePresenter<SendResetLinkView, Void> {

    void sendResetLink(String domain, String email);
}
