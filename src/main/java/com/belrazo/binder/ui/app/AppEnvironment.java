package com.belrazo.binder.ui.app;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public class AppEnvironment {

    private static final AppEnvironment INSTANCE = new AppEnvironment();

    private Context context;

    public static AppEnvironment getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
