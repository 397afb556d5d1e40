package com.belrazo.binder.ui.call.session;

import com.belrazo.sdk2.meet.CallSession;

/** Holds the 1:1 call session that was just placed, for the call screen to pick up. */
public final class CallSessionHolder {
    private static final CallSessionHolder INSTANCE = new CallSessionHolder();

    private CallSession callSession;

    private CallSessionHolder() {
    }

    public static CallSessionHolder getInstance() {
        return INSTANCE;
    }

    public void setCallSession(CallSession callSession) {
        this.callSession = callSession;
    }

    public CallSession getCallSession() {
        return callSession;
    }
}
