package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;

import com.belrazo.util.Log;

/**
 * The small window the live meet shrinks to while its screen is away: which panel it shows.
 */
public class FloatingWindowManager {
    private static final String TAG = "FloatingWindowManager";
    private static final FloatingWindowManager INSTANCE = new FloatingWindowManager();

    private int panel = -1;

    public static FloatingWindowManager getInstance() {
        return INSTANCE;
    }

    /** Shows the floating window with the panel that was on screen. */
    public void showFloatingWindow(int panel, Activity activity) {
        this.panel = panel;
        Log.i(TAG, "showFloatingWindow: panel={}", panel);
    }

    public void hideFloatingWindow() {
        panel = -1;
    }

    public boolean isShowing() {
        return panel != -1;
    }
}
