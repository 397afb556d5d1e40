/*
 * Each lifecycle creation appends the activity and each destruction removes it, so the list holds
 * the open activities in creation order. Every use of the list is synchronized, and callers get a
 * copy, so they can iterate while activities open and close.
 */
package com.belrazo.binder.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.app.AppEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's activities that are created and not yet destroyed, oldest first.
 * AppEnvironment.initialize creates it, so it sees every activity of the app.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityTracker instance;

    private final List<Activity> activities = new ArrayList<>();

    /**
     * Only the first call registers the tracker with the context's application, and later calls
     * ignore their context. Being synchronized stops two threads from making and registering two
     * trackers.
     */
    public static synchronized ActivityTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityTracker();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Before AppEnvironment.initialize the app context is null, so a first call made here throws a
     * NullPointerException.
     */
    public static ActivityTracker getInstance() {
        return getInstance(AppEnvironment.getAppContext());
    }

    /**
     * A copy of the tracked activities.
     */
    public synchronized List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // This removes the first equal entry, and an activity that was never added leaves the list
        // unchanged.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
