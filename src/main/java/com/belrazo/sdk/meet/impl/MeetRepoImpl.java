package com.belrazo.sdk.meet.impl;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.MeetSession;

/**
 * Joins live meets through the meet engine.
 */
public class MeetRepoImpl {

    /**
     * Joins the meet of that id as the logged-in user and passes on its session.
     */
    public void joinMeet(String meetId, ApiCallback<MeetSession> callback) {
        String userId = SdkProvider.getSdk().getUserId();
        if (TextUtils.isEmpty(userId)) {
            callback.onError(401, "not logged in");
            return;
        }
        callback.onCompleted(MeetEngine.getInstance().open(meetId, userId));
    }
}
