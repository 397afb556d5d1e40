package com.belrazo.binder.session;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.util.Log;

/** The meet live on this device, by its session key. */
public class MeetSession {
    private final String sessionKey;

    MeetSession(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * The members of a live meet arrive with its roster; the meet engine has no request for one
     * member, so this only logs the request and completes.
     */
    public void fetchMember(String uniqueId, BaseApi.Callback<Void> callback) {
        Log.i("MeetSession", "fetchMember: {} in {}", uniqueId, sessionKey);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }
}
