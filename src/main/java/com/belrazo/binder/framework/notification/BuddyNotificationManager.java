package com.belrazo.binder.framework.notification;

/**
 * Knows which binder is on screen, so its new messages need no notification.
 */
public class BuddyNotificationManager {

    private static final BuddyNotificationManager INSTANCE = new BuddyNotificationManager();

    private volatile String activeBinderId;

    public static BuddyNotificationManager getInstance() {
        return INSTANCE;
    }

    /** Null: no binder is on screen. */
    public void setActiveBinder(String binderId) {
        activeBinderId = binderId;
    }

    public String getActiveBinder() {
        return activeBinderId;
    }
}
