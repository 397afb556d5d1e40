package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A small popup with a spinner, shown while the user holds a button.
 */
public class LoadingView {

    private final Dialog dialog;

    private LoadingView(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
    }

    public static LoadingView create(Activity activity) {
        return new LoadingView(activity);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
