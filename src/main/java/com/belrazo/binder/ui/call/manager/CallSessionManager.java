package com.belrazo.binder.ui.call.manager;

import com.belrazo.sdk2.meet.CallSession;

/**
 * Holds the call session in progress, for the call screen to take up.
 */
public class CallSessionManager {

    private static final CallSessionManager INSTANCE = new CallSessionManager();

    private volatile CallSession callSession;

    public static CallSessionManager getInstance() {
        return INSTANCE;
    }

    public void setCallSession(CallSession session) {
        callSession = session;
    }

    public CallSession getCallSession() {
        return callSession;
    }
}
