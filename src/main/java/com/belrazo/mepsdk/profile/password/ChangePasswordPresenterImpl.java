/*
 * Carries out the password operations through the shared ProfileInteractorImpl and a lazily
 * created AccountApiImpl. Verification and change report to the attached view: verification
 * reports any error as an invalid password, and change failures pass the error code to showAlert.
 * Rule fetching returns through the caller's callback instead of the view.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.service.AccountApi;
import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderController;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.util.Log;

public class ChangePasswordPresenterImpl implements ChangePasswordPresenter {

    private final static String TAG = "d";


    private AccountApi accountApi;
    private ChangePasswordView view;


    static String getTag() {
        return TAG;
    }

    @Override
    public void changePassword(String oldPassword, String newPassword) {
        // Uses the view without a null check, so attachView must have run; the callbacks below do
        // the same.
        view.showProgress();

        BinderController interactor = ProfileInteractorImpl.getInstance();
        if(interactor != null) {
            interactor.changePassword(oldPassword, newPassword, new BaseApi.Callback<Void>() {
                @Override
                public void onCompleted(Void obj) {
                    view.hideProgress();
                    view.onSuccess();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(getTag(), "changePassword: errorCode={}, message={}", errorCode, errorMessage);

                    view.hideProgress();
                    view.showAlert(errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void verifyPassword(final String password) {

       BinderController interactor = ProfileInteractorImpl.getInstance();
        if(interactor != null) {
            interactor.verifyPassword(password, new BaseApi.Callback<Void>() {
                @Override
                public void onCompleted(Void obj) {
                    if(view != null) {
                        view.onPasswordVerified(true, password);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(getTag(), "verify password: errorCode={}, message={}", errorCode, errorMessage);
                    if(view != null) {
                        // Any error, including network failure, is reported to the view as an
                        // invalid password.
                        view.onPasswordVerified(false, password);
                    }
                }
            });
        }
    }

    @Override
    public void fetchPasswordRules(BaseApi.Callback<ResponseData> completionHandler) {
        // The account API is created on first use and reused for later rule fetches.
        if(accountApi == null) {
            accountApi = new AccountApiImpl();
        }
        accountApi.getPasswordRule(completionHandler);
    }

    @Override
    public void initialize(Void args) {
    }

    @Override
    public void attachView(ChangePasswordView view) {
        this.view = view;
    }

    @Override
    public void detachView() {

    }

    @Override
    public void cleanup() {

    }
}
