/*
 * Holds process-wide feature flags as static ObservableField values with preset defaults, read
 * through unboxing getters, alongside an initialized flag that starts true and a pass-through to
 * FeatureConfig.
 */
package com.belrazo.mepsdk;

import android.databinding.ObservableField;

import com.belrazo.binder.config.FeatureConfig;

public class ObservableFlags {
    static boolean initialized = true;
    static ObservableField<Boolean> isDomainFlagOn = new ObservableField<>(true);
    static ObservableField<Boolean> isLinkFlagOn = new ObservableField<>(true);
    static ObservableField<Boolean> isNotifyFlagOn = new ObservableField<>(false);
    static ObservableField<Boolean> isMeetFlagOn = new ObservableField<>(false);
    static ObservableField<Boolean> isChatFlagOn = new ObservableField<>(true);

    /**
     * get() unboxes the stored Boolean, so each of these getters throws NullPointerException if
     * its field has been set to null.
     */
    public static boolean isMeetFlagOn() {
        return isMeetFlagOn.get();
    }

    public static boolean isDomainFlagOn() {
        return isDomainFlagOn.get();
    }

    public static boolean isLinkFlagOn() {
        return isLinkFlagOn.get();
    }

    public static boolean isNotifyFlagOn() {
        return isNotifyFlagOn.get();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isBinderSdkEnabled() {
        // Reads the value from FeatureConfig on each call; it is not one of the observable fields.
        return FeatureConfig.isBinderSdkEnabled();
    }
}
