package com.belrazo.binder.core.mvp;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

/**
 * Base fragment of the meet screens: its root view, a permission helper, tagged dialogs whose
 * buttons call back here, and the child fragment manager kept across a retained instance.
 */
public abstract class BaseFragment extends Fragment implements ScrollTracker.DialogListener {

    protected View mRootView;
    protected PermissionHelper mPermissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionHelper = PermissionHelper.create(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionHelper != null) {
            mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The child fragments' manager; with a retained instance it outlives configuration changes.
     */
    protected FragmentManager getRetainedChildFragmentManager() {
        return getChildFragmentManager();
    }

    protected void showDialog(DialogFragment dialog, String tag) {
        if (isAdded()) {
            dialog.show(getChildFragmentManager(), tag);
        }
    }

    @Override
    public void onClickPositive(ScrollTracker dialog) {
    }

    @Override
    public void onClickNegative(ScrollTracker dialog) {
    }
}
