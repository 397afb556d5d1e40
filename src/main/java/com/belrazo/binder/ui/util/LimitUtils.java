package com.belrazo.binder.ui.util;

/**
 * The limit on people in a pick list, the meet's invitee limit. checkLimit refuses a count over
 * it; checkStrictLimit also refuses a count that reaches it.
 */
public final class LimitUtils {
    private LimitUtils() {
    }

    public static boolean checkLimit(boolean showAlert, int count) {
        return MeetUtil.exceedsInviteeLimit(showAlert, count);
    }

    public static boolean checkStrictLimit(boolean showAlert, int count) {
        return MeetUtil.exceedsInviteeLimit(showAlert, count + 1);
    }
}
