package com.belrazo.binder.framework.base;

import android.support.v4.app.DialogFragment;

import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

/**
 * Base of the SDK's screens after login; they count as the app's own screens. Runtime permissions
 * go through mPermissionHelper.
 */
public class BaseActivity extends com.belrazo.binder.c.d.BaseActivity implements ScrollTracker.DialogListener {

    protected final PermissionHelper mPermissionHelper = new PermissionHelper();

    public PermissionHelper getPermissionHelper() {
        return mPermissionHelper;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Shows the dialog under the tag, which its button callbacks read back. */
    protected void showDialog(DialogFragment dialog, String tag) {
        if (!isFinishing()) {
            dialog.show(getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void onClickPositive(ScrollTracker dialog) {
    }

    @Override
    public void onClickNegative(ScrollTracker dialog) {
    }
}
