package com.belrazo.binder.ui.common;

import android.content.Context;

/**
 * The app's plain alert dialog builder (title, message, positive and negative buttons).
 */
public class DialogBuilder extends AlertDialogBuilder {

    public DialogBuilder(Context context) {
        super(context);
    }
}
