/*
 * Loads a meet by id for the join screen. `attachView` calls `loadByMeetId` with the id set
 * earlier. When linked, it queries the meet directly. Otherwise it resets theme and owner under
 * `verifyTask`, and under `anonymousUserTask` it fetches an anonymous user id and queries the meet
 * as that user. Success reaches the view through `deliverUserBinder`; query errors hide progress
 * and show a canceled meeting. A failed `anonymousUserTask` timeout shows the no-network dialog.
 * `initialize` must run before `attachView`, and `detachView` cancels both tasks.
 */
package com.belrazo.mepwl.meet;

import com.belrazo.binder.framework.mvp.Presenter;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.init.InitTimeoutTask;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

public class JoinMeetPresenterImpl extends Presenter<JoinMeetView, String> implements JoinMeetPresenter, InitTimeoutTask.InitCallback {
    /**
     * Set through `setMeetId` and read by `attachView` and the guard in `loadByMeetId`.
     */
    private String meetId;
    /**
     * Created lazily by `verifyAnonymousUser` and reused until `detachView` clears it.
     */
    private InitTimeoutTask verifyTask;
    /**
     * Created only by `initialize` and cleared by `detachView`. While null, the unlinked load
     * performs no query.
     */
    private InitTimeoutTask anonymousUserTask;

    public void loadByMeetId(String meetId) {
        Log.i("HandleJoinMeetPresenterImpl", "loadByMeetId: meetId = " + meetId);
        // The guard checks the field while the queries use the parameter; `attachView` passes the
        // field, so they agree. A null or empty id does nothing: no progress and no view callback.
        if (this.meetId != null && !StringUtils.isEmpty(this.meetId)) {
            showProgress();
            if (MEPClient.isLinked()) {
                queryMeetById(meetId);
            } else {
                // The session reset is started first, then the anonymous lookup under its own
                // timeout task.
                verifyAnonymousUser();
                if(anonymousUserTask != null) {
                    anonymousUserTask.start(new InitTimeoutTask.Task<String>() {
                        @Override
                        public void execute(String message) {
                            ProfileInteractorImpl.getInstance().getAnonymousUser(new BaseApi.Callback<String>() {
                                @Override
                                public void onCompleted(String userId) {
                                    InteractorFactory.getInstance().makeUserBindersInteractor()
                                            .queryMeetAnonymous(meetId, userId, new BaseApi.Callback<Binder3>() {
                                        @Override
                                        public void onCompleted(Binder3 userBinder) {
                                            Log.i("HandleJoinMeetPresenterImpl", "queryMeetAnonymous userBinder = ", userBinder);
                                            deliverUserBinder(userBinder);
                                        }

                                        @Override
                                        public void onError(int errCode, String errorMsg) {
                                            // The converted code and message are only logged. The
                                            // view sees a canceled meeting whatever the error.
                                            int sdkErrCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                                            String sdkErrMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrCode);
                                            Log.e("HandleJoinMeetPresenterImpl", "queryMeetAnonymous errCode {} errMsg {} ",
                                                    sdkErrCode, sdkErrMsg);
                                            hideProgress();
                                            if (view != null) {
                                                view.showMeetCanceled();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errCode, String errorMsg) {
                                    Log.e("HandleJoinMeetPresenterImpl", "getAnonymousUser errCode {} errMsg {} ", errCode, errorMsg);
                                    // Failing to get the anonymous id hides progress and is
                                    // shown as a canceled meeting.
                                    hideProgress();
                                    if (view != null) {
                                        view.showMeetCanceled();
                                    }
                                }
                            });
                        }
                    }, null);
                }
            }
        }
    }

    /**
     * Progress is hidden before the binder is handed over, so the next screen is not covered by
     * the progress dialog. Without a view, the result is dropped.
     */
    private void deliverUserBinder(Binder3 userBinder){
        hideProgress();
        if (view != null) {
            view.onUserBinderLoaded(userBinder);
        }
    }

    private void verifyAnonymousUser() {
        // Its callbacks are empty, so only the reset work matters, not how the task ends.
        if (verifyTask == null) {
            verifyTask = new InitTimeoutTask(new InitTimeoutTask.InitCallback() {
                @Override
                public void onTimeout(boolean success) {
                }

                @Override
                public void onInitialized() {
                }

                @Override
                public void onCancel() {
                }
            }, 10);
        }
        // Each call starts the reset again on the same task instance.
        verifyTask.start(new ResetSessionTask(), null);
    }

    private class ResetSessionTask implements InitTimeoutTask.Task<Void> {

        @Override
        public void execute(Void message) {
            // Theme reset and owner fetch run for the unlinked path. The owner result and any
            // error are ignored.
            ThemeManager.getInstance().reset();
            ProfileInteractorImpl.getInstance().fetchOwner(null, new BaseApi.Callback<Owner>() {
                @Override
                public void onCompleted(Owner owner) {

                }

                @Override
                public void onError(int errCode, String errorMsg) {
                }
            });
        }
    }

    private void queryMeetById(String meetId) {
        Log.i("HandleJoinMeetPresenterImpl", "queryMeetById: meetId = " + meetId);
        // Linked path: a single query whose success and error mirror the anonymous path.
        UserBinderUtils.queryMeetByMeetId(meetId, new ApiCallback<Binder3>() {
            @Override
            public void onCompleted(Binder3 userBinder) {
                Log.i("HandleJoinMeetPresenterImpl", "queryMeetById: onCompleted userBinder = " + userBinder);
                deliverUserBinder(userBinder);
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                Log.e("HandleJoinMeetPresenterImpl", "queryMeetById: errCode {} errMsg {} ", errCode, errorMsg);
                hideProgress();
                if (view != null) {
                    view.showMeetCanceled();
                }
            }
        });
    }

    @Override
    public void initialize(String domain) {
        // onTimeout of this task drives the no-network dialog.
        anonymousUserTask = new InitTimeoutTask(this, 10);
    }


    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onTimeout(boolean success) {
        // Only an unsuccessful timeout reacts. It hides progress before the dialog, and shows
        // nothing without a view.
        if (!success) {
            if (view != null) {
                view.hideProgress();
                view.showNoNetworkDialog();
            }
        }
    }

    @Override
    public void attachView(JoinMeetView view) {
        // super.attachView runs first so the view is set before loading can call back.
        super.attachView(view);
        // Loading starts as soon as a view attaches, using the id set before.
        loadByMeetId(meetId);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Canceling and clearing keeps detached tasks from firing. A later `verifyAnonymousUser`
        // would recreate `verifyTask`, but `anonymousUserTask` returns only through `initialize`.
        if(verifyTask != null) {
            verifyTask.cancel();
            verifyTask = null;
        }
        if(anonymousUserTask != null) {
            anonymousUserTask.cancel();
            anonymousUserTask = null;
        }
    }
}
