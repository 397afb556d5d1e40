package com.belrazo.mepsdk.manager;

import android.app.Activity;

import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.util.Log;

import java.lang.ref.WeakReference;

/**
 * The time the dashboard is up: the user's profile is subscribed from the server while it runs.
 */
public class DashboardManager {

    private static final String TAG = "DashboardManager";
    private static final DashboardManager INSTANCE = new DashboardManager();

    private WeakReference<Activity> dashboard = new WeakReference<>(null);

    public static DashboardManager getInstance() {
        return INSTANCE;
    }

    /** Subscribes the user's profile (the profile interactor does it once per login). */
    public void init() {
        Log.i(TAG, "init");
        ProfileInteractorImpl.getInstance();
    }

    public void attach(Activity activity) {
        dashboard = new WeakReference<>(activity);
    }

    public void release() {
        Log.i(TAG, "release");
        dashboard.clear();
    }
}
