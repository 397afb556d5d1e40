package com.belrazo.binder.config;

import com.belrazo.binder.common.config.ConfigManager;
import com.belrazo.mepwl.R;

/**
 * What calls from a conversation may do, as the app's configuration sets it.
 */
public class BinderConfig {

    /** A member may call another member directly, without a meet. */
    public static boolean isVideoCallEnabled() {
        return ConfigManager.getInstance().getBoolean(R.bool.enable_direct_call);
    }
}
