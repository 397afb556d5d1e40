package com.belrazo.sdk.meet.impl;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.MeetSession;

/**
 * Joins live meets through the meet engine.
 */
public class MeetRepoImpl {

    /**
     * Joins the meet of that id as the logged-in user and passes on its session; the server is
     * asked for the meet first, and a key it doesn't know passes on its error.
     */
    public void joinMeet(final String meetId, final ApiCallback<MeetSession> callback) {
        final String userId = SdkProvider.getSdk().getUserId();
        if (TextUtils.isEmpty(userId)) {
            callback.onError(401, "not logged in");
            return;
        }
        ProfileInteractorImpl.getInstance().checkIsMeetRoom(meetId, new BaseApi.Callback<Binder2>() {
            @Override
            public void onCompleted(Binder2 meet) {
                callback.onCompleted(MeetManager.openRoom(meetId, meet));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }
}
