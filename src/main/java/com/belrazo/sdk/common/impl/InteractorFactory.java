package com.belrazo.sdk.common.impl;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.data.service.BinderListInteractor;
import com.belrazo.binder.data.service.BinderListInteractorImpl;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
            new AccountApiImpl().loginWithEmail(email, password, null, false, callback);
        }
    }

    /**
     * The binders of the logged-in user: one binder by id, or the whole list with its changes
     * (the list's pushes), and what the user does with one (star, accept, decline, mark read).
     */
    public static class UserBindersInteractor {

        /** Changes of the user's binder list after it was retrieved. */
        public interface Listener {
            void onBindersCreated(List<UserBinder> binders);

            void onBindersUpdated(List<UserBinder> binders);

            void onBindersDeleted(List<UserBinder> binders);
        }

        private final BinderListInteractorImpl list = new BinderListInteractorImpl();

        public void setListener(final Listener listener) {
            list.init(new BinderListInteractor.Listener() {
                @Override
                public void onBindersAdded(List<Binder3> binders) {
                    listener.onBindersCreated(toUserBinders(binders));
                }

                @Override
                public void onBindersUpdated(List<Binder3> binders) {
                    listener.onBindersUpdated(toUserBinders(binders));
                }

                @Override
                public void onBindersDeleted(List<Binder3> binders) {
                    listener.onBindersDeleted(toUserBinders(binders));
                }
            });
        }

        /**
         * The user's binders (archived ones only when asked); later changes go to the listener.
         */
        public void retrieveBinders(final boolean archived, final BaseApi.Callback<Collection<UserBinder>> callback) {
            list.load(true, new BaseApi.Callback<List<Binder3>>() {
                @Override
                public void onCompleted(List<Binder3> result) {
                    List<UserBinder> binders = new ArrayList<>();
                    for (UserBinder binder : toUserBinders(result)) {
                        if (archived || !binder.isArchived()) {
                            binders.add(binder);
                        }
                    }
                    callback.onCompleted(binders);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onError(errorCode, errorMessage);
                }
            });
        }

        /** Stars (favorite) or unstars the binder for the user (UPDATE_USER_BINDER). */
        public void setFavorite(UserBinder binder, boolean favorite, BaseApi.Callback<Void> callback) {
            Request req = userBinderRequest("UPDATE_USER_BINDER", binder);
            req.addDataItem("is_favorite", favorite);
            send(req, callback);
        }

        /** The user accepts the invitation into the binder (ACCEPT_BINDER). */
        public void acceptInvitation(UserBinder binder, BaseApi.Callback<Void> callback) {
            send(userBinderRequest("ACCEPT_BINDER", binder), callback);
        }

        /** The user declines the binder and leaves it. */
        public void declineInvitation(UserBinder binder, BaseApi.Callback<Void> callback) {
            Binder3 b = new Binder3();
            b.setObjectId(binder.getObjectId());
            b.setId(binder.getBinderId());
            list.declineBinder(b, callback);
        }

        /** Clears the binder's unread badge for the user. */
        public void markAsRead(UserBinder binder, BaseApi.Callback<Void> callback) {
            Request req = userBinderRequest("USER_BATCH_CLEAR_USERBOARD_UNREAD_BADGE", binder);
            List<String> ids = new ArrayList<>();
            ids.add(binder.getBinderId());
            req.addDataItem("userboard_ids", ids);
            send(req, callback);
        }

        public void cleanup() {
            list.cleanup();
        }

        private static Request userBinderRequest(String type, UserBinder binder) {
            Request req = new Request(type);
            req.setRequestId(java.util.UUID.randomUUID().toString());
            req.setObjectId(SdkProvider.getSdk().getUserId());
            req.setItemId(binder.getBinderId());
            return req;
        }

        private static void send(Request req, final BaseApi.Callback<Void> callback) {
            Log.d(TAG, "send(), req={}", req);
            SdkProvider.getSdk().sendRequest(req, new SdkClient.ResponseHandler() {
                @Override
                public void onResponse(Response response, String requestId) {
                    if (callback == null) {
                        return;
                    }
                    if (response.isSuccess()) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            });
        }

        private static List<UserBinder> toUserBinders(List<Binder3> binders) {
            List<UserBinder> result = new ArrayList<>();
            for (Binder3 b : binders) {
                UserBinder binder = new UserBinder();
                binder.setObjectId(b.getObjectId());
                binder.setId(b.getId());
                binder.setBinderId(b.getId());
                result.add(binder);
            }
            return result;
        }

        /**
         * Passes on the binder of the meeting with that meet key, for a user without an account
         * (userId: the anonymous user).
         */
        public void queryMeetAnonymous(String meetId, String userId, final BaseApi.Callback<Binder3> callback) {
            Log.d(TAG, "queryMeetAnonymous(), meetId={}, userId={}", meetId, userId);
            UserBinderUtils.queryMeet(meetId, callback);
        }

        /**
         * Accepts the user's invitation into the binder (ACCEPT_BINDER); a binder already joined
         * stays as it is.
         */
        public void acceptBinder(UserBinder binder, final BaseApi.Callback<Void> callback) {
            SdkClient sdk = SdkProvider.getSdk();
            Request req = new Request("ACCEPT_BINDER");
            req.setRequestId(java.util.UUID.randomUUID().toString());
            req.setObjectId(sdk.getUserId());
            req.setItemId(binder.getId());
            Log.d(TAG, "acceptBinder(), req={}", req);
            sdk.sendRequest(req, new SdkClient.ResponseHandler() {
                @Override
                public void onResponse(Response response, String requestId) {
                    if (callback == null) {
                        return;
                    }
                    if (response.isSuccess()) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            });
        }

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
