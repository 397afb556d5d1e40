package com.belrazo.binder.common.config;

import com.belrazo.binder.c.m.FeatureFlags;

/**
 * The app's configuration switches: a bool resource, unless code turned the feature off.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(int boolResId) {
        return FeatureFlags.getInstance().isEnabled(boolResId);
    }

    public boolean isFeatureEnabled(int boolResId) {
        return getBoolean(boolResId);
    }
}
