package com.belrazo.binder.ui.meet;

import android.text.TextUtils;

/**
 * Questions about the meet that is live on this device.
 */
public class MeetUtils {

    public static boolean isInMeet() {
        return MeetManager.isMeetInProgress();
    }

    /** Whether the live meet is the one of that session key. */
    public static boolean isSameMeet(String sessionKey) {
        return !TextUtils.isEmpty(sessionKey) && sessionKey.equals(MeetManager.getInstance().getCurrentMeetId());
    }
}
