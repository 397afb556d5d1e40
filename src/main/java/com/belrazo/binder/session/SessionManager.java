package com.belrazo.binder.session;

import com.belrazo.meetsdk.engine.MeetEngine;

/** The meet session live on this device, if any. */
public final class SessionManager {
    private SessionManager() {
    }

    /** Null while no meet is live. */
    public static MeetSession getSession() {
        String key = MeetEngine.getInstance().getCurrentSessionKey();
        return key == null ? null : new MeetSession(key);
    }
}
