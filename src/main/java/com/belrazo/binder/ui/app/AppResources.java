package com.belrazo.binder.ui.app;

/** The app's resources, for code without a Context at hand. */
public final class AppResources {
    private AppResources() {
    }

    public static String getString(int resId) {
        return AppEnvironment.getAppContext().getString(resId);
    }
}
