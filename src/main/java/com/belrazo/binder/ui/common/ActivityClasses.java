package com.belrazo.binder.ui.common;

import android.app.Activity;

/**
 * The activity classes of the SDK's screen kinds (see ActivityRouter).
 */
public class ActivityClasses {

    public static Class<? extends Activity> getActivityClass(int kind) {
        return ActivityRouter.getActivityClass(kind);
    }
}
