package com.belrazo.binder.api;

import com.belrazo.isdk.SdkConnection;

/** Hands out the one client SDK (SdkConnection) under the names this package's callers use. */
public final class SdkProvider {
    private SdkProvider() {
    }

    public static SdkConnection get() {
        return SdkConnection.getInstance();
    }

    public static SdkConnection getSdk() {
        return SdkConnection.getInstance();
    }
}
