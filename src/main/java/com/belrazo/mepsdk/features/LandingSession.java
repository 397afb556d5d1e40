package com.belrazo.mepsdk.features;

import android.app.Activity;

import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.util.Log;

import java.lang.ref.WeakReference;

/**
 * The time the landing screen is up: the logged-in user's profile is subscribed from the server
 * while it runs.
 */
public class LandingSession {

    private static final String TAG = "LandingSession";
    private static final LandingSession INSTANCE = new LandingSession();

    private WeakReference<Activity> landing = new WeakReference<>(null);

    public static LandingSession getInstance() {
        return INSTANCE;
    }

    /** Subscribes the user's profile (the profile interactor does it once per login). */
    public void start() {
        Log.i(TAG, "start");
        ProfileInteractorImpl.getInstance();
    }

    public void attach(Activity activity) {
        landing = new WeakReference<>(activity);
    }

    public void stop() {
        Log.i(TAG, "stop");
        landing.clear();
    }
}
