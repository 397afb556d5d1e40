package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.tracking.ActivityTracker;
import com.belrazo.binder.ui.meet.ring.RingCallActivity;
import com.belrazo.binder.ui.meet.ring.RingCallManager;

/**
 * Opens the SDK's screens.
 */
public class Navigator {

    /**
     * The activity that hosts the screens of that kind (see ActivityRouter).
     */
    public static Class<? extends Activity> getActivityClass(int kind) {
        return ActivityRouter.getActivityClass(kind);
    }

    /**
     * Finishes every open screen of the app.
     */
    public static void clearStack() {
        ActivityTracker tracker = ActivityTracker.getInstance();
        if (tracker == null) {
            return;
        }
        for (Activity activity : tracker.getActivities()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Leaves the screen for the app's start screen.
     */
    public static void backToHome(Activity activity) {
        Intent home = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (home != null) {
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(home);
        }
        activity.finish();
    }

    /**
     * Shows the ring screen for an incoming meet.
     */
    public static void startRingCall(Context context, Binder3 meet, RingCallManager.RingType type) {
        Intent intent = new Intent(context, RingCallActivity.class);
        intent.putExtra(RingCallActivity.EXTRA_OBJECT_ID, meet.getObjectId());
        intent.putExtra(RingCallActivity.EXTRA_ITEM_ID, meet.getId());
        intent.putExtra(RingCallActivity.EXTRA_RING_TYPE, type.name());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
