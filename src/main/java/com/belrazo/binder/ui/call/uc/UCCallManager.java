package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk2.meet.CallSession;

/**
 * Holds the phone (unified communications) call in progress on this device.
 */
public class UCCallManager {

    private static final UCCallManager INSTANCE = new UCCallManager();

    private CallSession activeSession;

    public static UCCallManager getInstance() {
        return INSTANCE;
    }

    public synchronized CallSession getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(CallSession session) {
        this.activeSession = session;
    }
}
