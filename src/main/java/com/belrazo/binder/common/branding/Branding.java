package com.belrazo.binder.common.branding;

import com.belrazo.binder.c.m.FeatureFlags;
import com.belrazo.mepwl.R;

/**
 * The app's branding: a white-label build hides the maker's marks (bool is_white_label).
 */
public class Branding {

    private static final Branding INSTANCE = new Branding();

    public static Branding getInstance() {
        return INSTANCE;
    }

    public boolean isWhiteLabel() {
        return FeatureFlags.getInstance().isEnabled(R.bool.is_white_label);
    }
}
