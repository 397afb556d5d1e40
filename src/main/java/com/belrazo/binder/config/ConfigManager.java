package com.belrazo.binder.config;

import com.belrazo.binder.c.m.FeatureFlags;
import com.belrazo.common.framework.R;

/**
 * The binder SDK's configuration, read from the app's bool resources.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        Config config = new Config();
        config.ringCallEnabled = FeatureFlags.getInstance().isEnabled(R.bool.enable_ring_call);
        return config;
    }

    /**
     * A snapshot of the switches.
     */
    public static class Config {
        /** Incoming meets ring on this device. */
        public boolean ringCallEnabled;
    }
}
