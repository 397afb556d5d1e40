package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.belrazo.binder.ui.app.AppEnvironment;

/**
 * The one "please wait" dialog of the app: showing a new one closes the one before.
 */
public class ProgressDialogs {

    private static ProgressDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        // A dialog needs a screen: an application context is replaced by the activity in front.
        Context host = context instanceof Activity || AppEnvironment.getCurrentActivity() == null
                ? context : AppEnvironment.getCurrentActivity();
        dialog = new ProgressDialog(host);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public static void show(Context context) {
        show(context, null);
    }

    public static void show(Context context, String message, boolean cancelable) {
        show(context, message);
        dialog.setCancelable(cancelable);
    }

    public static void showProgress(Context context, boolean cancelable) {
        show(context, null, cancelable);
    }

    public static void showLoading(Context context) {
        show(context, null);
    }

    public static void hide() {
        dismiss();
    }

    public static void dismissProgress() {
        dismiss();
    }
}
