package com.belrazo.binder.feature;

import com.belrazo.binder.common.config.ConfigManager;
import com.belrazo.mepsdk.R;

/**
 * Features of the app that depend on its configuration.
 */
public class FeatureFlags {

    /** Whether people outside the user's org are marked as external. */
    public static boolean isExternalAllowed() {
        return ConfigManager.getInstance().getBoolean(R.bool.enable_external_indicator);
    }
}
