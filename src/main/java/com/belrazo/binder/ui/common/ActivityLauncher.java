/*
 * A support Fragment class is opened inside the FRAGMENT_HOST activity, by class name with its
 * simple name as the tag; any other class is started as an activity with args as extras.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.util.ToastUtils;

/**
 * Opens a screen by class: an activity directly, a fragment in the fragment host.
 */
public class ActivityLauncher {

    public static void launch(Context context, Class<?> screen, Bundle args) {
        // Subclasses count too; a framework android.app.Fragment takes the activity path.
        if (Fragment.class.isAssignableFrom(screen)) {
            ToastUtils.startFragment(context, ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                    screen.getName(), args, screen.getSimpleName());
            return;
        }
        Intent intent = new Intent(context, screen);
        if (args != null) {
            intent.putExtras(args);
        }
        context.startActivity(intent);
    }
}
