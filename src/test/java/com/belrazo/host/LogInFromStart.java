package com.belrazo.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/**
 * One activity at a time: starts the one an intent names, or waits for the app to ask for one.
 * The log-in from the start is AppHost.logInFromStart.
 */
public final class LogInFromStart {

    private LogInFromStart() {
    }

    /** Starts the one activity the intent names, as the system would, without following what it starts. */
    public static Activity startOnly(Intent intent) throws Exception {
        assertTrue("no activity asked for", intent != null);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the app to ask for an activity of that class (skipping others); null if it does not. */
    public static Intent awaitStarted(final Class<? extends Activity> type) throws Exception {
        final AtomicReference<Intent> found = new AtomicReference<>();
        StandInServer.idleUntil(() -> {
            Intent next = AppHost.nextOwnActivity();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }
}
