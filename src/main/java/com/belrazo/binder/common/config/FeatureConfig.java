/*
 * Reads a bool resource straight from the app context, ignoring FeatureFlags overrides; the
 * context must be set before the first call.
 */
package com.belrazo.binder.common.config;

import com.belrazo.binder.ui.app.AppEnvironment;

/** Feature switches the app ships as bool resources. */
public final class FeatureConfig {
    private static final FeatureConfig INSTANCE = new FeatureConfig();

    private FeatureConfig() {
    }

    public static FeatureConfig getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(int boolResId) {
        return AppEnvironment.getAppContext().getResources().getBoolean(boolResId);
    }
}
