package com.belrazo.mepsdk.p;

/**
 * Tells its listener to refresh when the chat list comes back on screen.
 */
class ForegroundMonitor {

    interface Listener {
        void onRefresh();
    }

    private static ForegroundMonitor instance;

    private final Listener listener;
    private boolean foreground = true;

    private ForegroundMonitor(Listener listener) {
        this.listener = listener;
    }

    static synchronized void register(Listener listener) {
        instance = new ForegroundMonitor(listener);
    }

    static synchronized void release() {
        instance = null;
    }

    /** Null when no listener is registered. */
    static synchronized ForegroundMonitor getInstance() {
        return instance;
    }

    void setForeground(boolean foreground) {
        boolean back = foreground && !this.foreground;
        this.foreground = foreground;
        if (back) {
            listener.onRefresh();
        }
    }
}
