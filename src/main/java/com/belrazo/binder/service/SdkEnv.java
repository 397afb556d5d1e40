package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.isdk.SdkClient;

/**
 * The client SDK as the api/ services take it.
 */
public final class SdkEnv {
    private SdkEnv() {
    }

    public static SdkClient getSdk() {
        return SdkProvider.getSdk();
    }
}
