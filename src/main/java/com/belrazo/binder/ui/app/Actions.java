package com.belrazo.binder.ui.app;

/**
 * Local broadcast actions of the SDK's screens.
 */
public final class Actions {

    /** Asks the app to invite people (extras: invite_type, extra_invited_members, ...). */
    public static final String ACTION_INVITE = "com.belrazo.binder.action.INVITE";

    /** A live meet ended on this device (extras: key_is_recording, key_org_id). */
    public static final String ACTION_MEET_ENDED = "com.belrazo.binder.action.MEET_ENDED";

    private Actions() {
    }
}
