package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.app.AppEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the foreground: it counts the started activities of the
 * application. Listeners hear each step from none to one (foreground) and back (background).
 * AppEnvironment.initialize creates it, so it counts from the first activity on.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /** Hears the app come to the foreground and go to the background. */
    public interface Listener {
        void onForeground(Activity activity);

        void onBackground();
    }

    private static ForegroundTracker instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int started;
    private boolean becameForeground;

    public static synchronized ForegroundTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ForegroundTracker();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundTracker getInstance() {
        return getInstance(AppEnvironment.getAppContext());
    }

    public synchronized boolean isForeground() {
        return started > 0;
    }

    /**
     * True once after each return to the foreground; the mark is cleared by asking.
     */
    public synchronized boolean hasBecomeForeground() {
        boolean result = becameForeground;
        becameForeground = false;
        return result;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean foreground;
        synchronized (this) {
            foreground = started++ == 0;
            if (foreground) {
                becameForeground = true;
            }
        }
        if (foreground) {
            for (Listener listener : listeners) {
                listener.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean background;
        synchronized (this) {
            background = started > 0 && --started == 0;
        }
        if (background) {
            for (Listener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
