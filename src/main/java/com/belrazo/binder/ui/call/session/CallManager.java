/*
 * A process-wide singleton that keeps one call session, which may be null. The setter and getter
 * are synchronized, so a session set on one thread is seen by the others.
 */
package com.belrazo.binder.ui.call.session;

import com.belrazo.sdk2.meet.CallSession;

/**
 * Holds the 1:1 call in progress on this device.
 */
public class CallManager {

    private static final CallManager INSTANCE = new CallManager();

    private CallSession session;

    public static CallManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setSession(CallSession session) {
        this.session = session;
    }

    public synchronized CallSession getCurrentSession() {
        return session;
    }
}
