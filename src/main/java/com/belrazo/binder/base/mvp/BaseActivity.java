/*
 * Adds progress and error display to the app's base activity: progress goes through
 * ProgressDialogs and errors through an MXAlertDialog alert.
 */
package com.belrazo.binder.base.mvp;

import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.binder.ui.util.MXAlertDialog;

/**
 * An activity that shows a presenter's progress and errors.
 */
public class BaseActivity extends com.belrazo.binder.c.d.BaseActivity {

    public void showProgress() {
        ProgressDialogs.show(this, null);
    }

    public void hideProgress() {
        ProgressDialogs.dismiss();
    }

    public void showError(String message) {
        MXAlertDialog.showAlert(this, message, null);
    }
}
