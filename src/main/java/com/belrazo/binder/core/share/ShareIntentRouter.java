package com.belrazo.binder.core.share;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.util.Log;

/**
 * Sends a share on to the screen that picks its chat. The app has no chat picker yet, so the
 * share stays pending (ShareIntentHelper) and the sharing screen closes.
 */
public class ShareIntentRouter {

    public static void routeShareIntent(Activity activity, int requestCode, Intent intent) {
        Log.w("ShareIntentRouter", "routeShareIntent: no chat picker, request {}", requestCode);
        activity.finish();
    }
}
