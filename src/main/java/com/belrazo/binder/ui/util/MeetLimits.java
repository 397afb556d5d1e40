package com.belrazo.binder.ui.util;

import android.widget.Toast;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.mepsdk.R;

/** Limits of a scheduled meet: how many people and how long. */
public final class MeetLimits {
    /** The longest meet: 24 hours. */
    public static final long MAX_DURATION_MS = 24L * 60 * 60 * 1000;

    private MeetLimits() {
    }

    /** Whether count members are too many; if so and showAlert, the user is told. */
    public static boolean isMemberLimitReached(boolean showAlert, int count) {
        return MeetUtil.exceedsInviteeLimit(showAlert, count);
    }

    /** An end not after the start, or a meet longer than a day, is refused and the user told. */
    public static boolean isDurationInvalid(long durationMs) {
        boolean invalid = durationMs <= 0 || durationMs > MAX_DURATION_MS;
        if (invalid) {
            Toast.makeText(AppEnvironment.getAppContext(), R.string.Meet_time_is_invalid, Toast.LENGTH_LONG).show();
        }
        return invalid;
    }
}
