package com.belrazo.binder.support;

import com.belrazo.core.CoreManager;

/**
 * Whether this app places 1:1 audio calls, as the app's features say.
 */
public class CallSupport {

    public static boolean isSupported() {
        return CoreManager.getInstance().getFeatureConfig().isMeetEnabled();
    }
}
