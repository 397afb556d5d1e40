package com.belrazo.core;

import com.belrazo.binder.c.m.FeatureFlags;
import com.belrazo.mepwl.R;

/**
 * Features of this app build, as its bool resources set them.
 */
public class FeatureConfig {

    /** The dashboard is the landing screen instead of the tabs. */
    public boolean isDashboardEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_dashboard);
    }

    public boolean isMeetEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_meet);
    }

    public boolean isVoipEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_voip);
    }
}
