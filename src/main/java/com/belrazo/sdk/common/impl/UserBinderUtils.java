/*
 * The public entry wraps the caller's ApiCallback in the internal BaseApi.Callback that queryMeet
 * takes. queryMeet then asks the profile interactor whether the key names a meet room. On success
 * it copies the room's object id into a new SessionBinder. Errors pass their code and message
 * through both layers unchanged.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.SessionBinder;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Finds the binder of a meeting by its meet key (CHECK_PERSONAL_ROOM); it is a SessionBinder.
 */
public class UserBinderUtils {

    /**
     * No ErrorCodeUtils mapping runs here, so the caller gets the codes exactly as checkIsMeetRoom
     * reported them.
     */
    public static void queryMeetByMeetId(String meetId, final ApiCallback<Binder3> callback) {
        queryMeet(meetId, new BaseApi.Callback<Binder3>() {
            @Override
            public void onCompleted(Binder3 binder) {
                callback.onCompleted(binder);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    static void queryMeet(String meetId, final BaseApi.Callback<Binder3> callback) {
        ProfileInteractorImpl.getInstance().checkIsMeetRoom(meetId, new BaseApi.Callback<Binder2>() {
            @Override
            public void onCompleted(Binder2 room) {
                // Only the object id is carried over from the room; every other field of the new
                // binder keeps its default.
                Binder3 binder = new SessionBinder();
                binder.setObjectId(room.getObjectId());
                callback.onCompleted(binder);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }
}
