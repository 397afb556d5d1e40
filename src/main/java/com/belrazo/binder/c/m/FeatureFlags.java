package com.belrazo.binder.c.m;

import android.content.Context;

import com.belrazo.binder.ui.app.AppEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App features keyed by their bool resource: a feature is on as its resource says until code
 * turns it off for the rest of the process (e.g. native PDF when the PDF library is not licensed).
 */
public class FeatureFlags {

    private static final FeatureFlags INSTANCE = new FeatureFlags();

    private final Map<Integer, Boolean> overrides = new ConcurrentHashMap<>();

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(int boolResId) {
        Boolean value = overrides.get(boolResId);
        if (value != null) {
            return value;
        }
        Context context = AppEnvironment.getAppContext();
        return context != null && context.getResources().getBoolean(boolResId);
    }

    public void disable(int boolResId) {
        overrides.put(boolResId, false);
    }
}
