package com.belrazo.binder.ui.util;

import android.widget.Toast;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.mepsdk.R;

/** Checks and messages around starting meets. */
public final class MeetUtil {
    /** The most people one meet invites at once. */
    public static final int MAX_INVITEES = 100;

    private MeetUtil() {
    }

    /** Whether count invitees are too many; if so and showAlert, the user is told. */
    public static boolean exceedsInviteeLimit(boolean showAlert, int count) {
        boolean exceeds = count > MAX_INVITEES;
        if (exceeds && showAlert) {
            Toast.makeText(AppEnvironment.getAppContext(),
                    AppEnvironment.getAppContext().getString(R.string.Too_many_invitees, MAX_INVITEES), Toast.LENGTH_LONG).show();
        }
        return exceeds;
    }

    /** Tells the user that the meet failed, with the error code. */
    public static void showMeetError(int errorCode) {
        Toast.makeText(AppEnvironment.getAppContext(),
                AppEnvironment.getAppContext().getString(R.string.Meet_failed_with_code, errorCode), Toast.LENGTH_LONG).show();
    }
}
