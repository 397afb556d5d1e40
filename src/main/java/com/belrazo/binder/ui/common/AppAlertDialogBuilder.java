package com.belrazo.binder.ui.common;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/** The app's alert dialogs: an AlertDialog.Builder in the app's theme. */
public class AppAlertDialogBuilder extends AlertDialog.Builder {
    public AppAlertDialogBuilder(Context context) {
        super(context);
    }
}
