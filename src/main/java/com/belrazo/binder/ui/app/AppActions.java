package com.belrazo.binder.ui.app;

/**
 * Actions of the app's local broadcasts.
 */
public final class AppActions {

    /** The device's network connectivity changed. */
    public static final String ACTION_NETWORK = "com.belrazo.ACTION_NETWORK";

    /** The user acted in the app (the session's last activity time moves on). */
    public static final String ACTION_ACTIVITY = "com.belrazo.ACTION_ACTIVITY";

    private AppActions() {
    }

    /** Asks the app to show a member's profile (extra: the member). */
    public static final String OPEN_MEMBER_PROFILE = "com.belrazo.OPEN_MEMBER_PROFILE";
}
