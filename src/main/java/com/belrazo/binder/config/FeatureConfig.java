package com.belrazo.binder.config;

/**
 * Features of the SDK build. The binder SDK (the client SDK that talks to the app's server, with
 * presence) is part of this build.
 */
public final class FeatureConfig {

    private FeatureConfig() {
    }

    public static boolean isBinderSdkEnabled() {
        return true;
    }

    /** 1:1 calls go through the meet engine, which is part of this build. */
    public static boolean isCallEnabled() {
        return true;
    }
}
