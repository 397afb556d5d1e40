package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (no registry here serves Play services).
 * The host this app runs on has no Play services package to ask, so the check reports them
 * available and push set-up proceeds against the Firebase stand-ins.
 */
public class GoogleApiAvailability {

    /** Result code of a usable Play services install. */
    public static final int SUCCESS = 0;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
