package com.belrazo.binder.ui.common;

import android.content.Context;

/**
 * The app's alert dialog of a screen: a builder kept by the screen, shown with show().
 */
public class MXAlertDialog extends AlertDialogBuilder {

    public MXAlertDialog(Context context) {
        super(context);
    }
}
