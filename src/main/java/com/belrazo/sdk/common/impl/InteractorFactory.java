package com.belrazo.sdk.common.impl;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

/**
 * Hands out the interactors the SDK's public entry points use.
 */
public class InteractorFactory {

    private static final String TAG = InteractorFactory.class.getSimpleName();

    private static InteractorFactory instance;

    public static synchronized InteractorFactory getInstance() {
        if (instance == null) {
            instance = new InteractorFactory();
        }
        return instance;
    }

    public LoginInteractor makeLoginInteractor() {
        return new LoginInteractor();
    }

    public UserBindersInteractor makeUserBindersInteractor() {
        return new UserBindersInteractor();
    }

    /**
     * Logs in with email and password on the server the SDK is joined to.
     */
    public static class LoginInteractor {
        public void login(String email, String password, String domain, boolean remember,
                BaseApi.Callback<Void> callback) {
            Log.i(TAG, "login: email={}, domain={}, remember={}", email, domain, remember);
            new AccountApiImpl().loginWithEmail2(email, password, null, false, callback);
        }
    }

    /**
     * The binders of the logged-in user.
     */
    public static class UserBindersInteractor {
        /**
         * Passes on the user's binder of that id, or null when the user has no such binder.
         */
        public void queryBinder(final String binderId, final BaseApi.Callback<Binder3> callback) {
            SdkClient sdk = SdkProvider.getSdk();
            final String userId = sdk.getUserId();
            Request req = new Request("RETRIEVE_USER_BINDER");
            req.setObjectId(userId);
            req.setItemId(binderId);
            Log.d(TAG, "queryBinder(), req={}", req);
            sdk.sendRequest(req, new SdkClient.ResponseHandler() {
                @Override
                public void onResponse(Response response, String requestId) {
                    if (response.isSuccess()) {
                        Binder3 binder = new Binder3();
                        binder.setObjectId(userId);
                        binder.setId(binderId);
                        callback.onCompleted(binder);
                    } else if (response.getErrorCode() == 404) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            });
        }
    }
}
