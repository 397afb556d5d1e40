package com.belrazo.binder.framework.settings;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.mepwl.R;

/**
 * Settings of the app build, read from its resources.
 */
public class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /**
     * A white-label build shows its own brand only (no "powered by" mark).
     */
    public boolean isWhiteLabel() {
        return AppEnvironment.getAppContext().getResources().getBoolean(R.bool.mep_is_white_label);
    }
}
