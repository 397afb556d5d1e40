/*
 * Receives a reset-link request's outcome: success with domain and email, or an error code.
 */
package com.belrazo.mepwl.password;

import com.belrazo.binder.framework.mvp.BaseView;

interface SendResetLinkView extends BaseView {

    void showSuccess(String domain, String email);

    void showError(int errorCode, String msgInfo);
}
