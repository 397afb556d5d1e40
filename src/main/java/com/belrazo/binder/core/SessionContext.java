package com.belrazo.binder.core;

import com.belrazo.isdk.SdkConnection;

/** The client SDK of the signed-in session. */
public final class SessionContext {
    private SessionContext() {
    }

    public static SdkConnection getCurrent() {
        return SdkConnection.getInstance();
    }
}
