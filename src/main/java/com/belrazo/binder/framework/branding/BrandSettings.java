package com.belrazo.binder.framework.branding;

import com.belrazo.binder.c.m.FeatureFlags;
import com.belrazo.mepwl.R;

/**
 * The app's branding: a white-label build hides the maker's marks (bool is_white_label).
 */
public class BrandSettings {

    private static final BrandSettings INSTANCE = new BrandSettings();

    public static BrandSettings getInstance() {
        return INSTANCE;
    }

    public boolean isWhiteLabel() {
        return FeatureFlags.getInstance().isEnabled(R.bool.is_white_label);
    }
}
