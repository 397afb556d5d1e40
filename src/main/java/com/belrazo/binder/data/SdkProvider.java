package com.belrazo.binder.data;

import com.belrazo.isdk.SdkConnection;

/** Hands out the one client SDK (SdkConnection) under the names this package's callers use. */
public final class SdkProvider {
    private SdkProvider() {
    }

    public static SdkConnection getInstance() {
        return SdkConnection.getInstance();
    }
}
