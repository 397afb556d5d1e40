/*
 * Callbacks through which a presenter drives the sign-up screen: progress display, email and
 * verification feedback, the password rules to show, and completing sign-up.
 */
package com.belrazo.mepwl.password2;

import com.belrazo.binder.core.base.BaseView;
import com.belrazo.binder.ui.vo.PasswordRule;

import java.util.List;

public interface SignUpView extends BaseView{
    void showProgress();
    void hideProgress();

    void showEmailInUseError();

    void signUp();
    void showVerifyPage();
    void showVerificationConfirmed();
    void showVerifyError(int errorType);
    void resetVerifyCodeInput();

    void setPasswordRules(List<PasswordRule> passwordRules);

}
