package com.belrazo.binder.ui.common;

import android.app.Activity;

/**
 * Maps the SDK's screen kinds to the activity classes that host them.
 */
public class ActivityRouter {

    /**
     * Kind 8: a screen that hosts one fragment given by class name.
     */
    public static final int FRAGMENT_HOST = 8;

    public static Class<? extends Activity> getActivityClass(int kind) {
        if (kind == FRAGMENT_HOST) {
            return MXStackActivity.class;
        }
        return null;
    }

    /** Opens the call (meet) screen of the meet the user is in. */
    public static void startCall(android.content.Context context, android.os.Bundle args) {
        MeetLauncher.launch(context, args);
    }

    /** Joins the meet and opens its call screen. */
    public static void startCallWithMeet(final android.content.Context context, com.belrazo.sdk.meet.model.Meet meet,
                                         final android.os.Bundle args) {
        String sessionKey = ((com.belrazo.sdk.meet.impl.MeetImpl) meet).getUserBinder().getSessionKey();
        new com.belrazo.sdk.meet.impl.MeetRepoImpl().joinMeet(sessionKey,
                new com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk.meet.model.MeetSession>() {
                    @Override
                    public void onCompleted(com.belrazo.sdk.meet.model.MeetSession result) {
                        MeetLauncher.launch(context, args);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        com.belrazo.util.Log.w("ActivityRouter", "startCallWithMeet: {} {}", errorCode, errorMessage);
                    }
                });
    }
}
