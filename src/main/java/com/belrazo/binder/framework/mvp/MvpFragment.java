/*
 * Base for MVP screens, implementing the view side a presenter calls. It creates a permission
 * helper on creation and forwards permission results to it. It keeps one reusable progress dialog,
 * and it shows tagged dialogs whose button callbacks land here.
 */
package com.belrazo.binder.framework.mvp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

/**
 * Base fragment of MVP screens: the root view, a progress dialog and a tagged dialog.
 */
public abstract class MvpFragment extends Fragment implements BaseView, ScrollTracker.DialogListener {
    protected View mRootView;
    /** Asks for runtime permissions on behalf of this fragment. */
    protected PermissionHelper mPermissionHelper;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper exists from onCreate on, so permission results arriving later always find it.
        mPermissionHelper = PermissionHelper.create(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showProgress() {
        // A detached fragment has no activity to host the dialog, so the call does nothing.
        if (getActivity() == null) {
            return;
        }
        // The dialog is created once and reused by later calls. It cannot be cancelled, so only
        // hideProgress closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(String message) {
        // Only logs; subclasses override this to show the message.
        Log.w("MvpFragment", "showError: {}", message);
    }

    /**
     * Shows the dialog under the tag, which its button callbacks read back.
     */
    protected void showDialog(DialogFragment dlg, String tag) {
        // Before the fragment is added, its child fragment manager cannot show the dialog, so the
        // request is dropped.
        if (isAdded()) {
            Log.d("MvpFragment", "showDialog: {}", tag);
            dlg.show(getChildFragmentManager(), tag);
        }
    }

    /**
     * These do nothing here; subclasses override them to act on their dialogs.
     */
    @Override
    public void onClickPositive(ScrollTracker dialog) {
    }

    @Override
    public void onClickNegative(ScrollTracker dialog) {
    }

    @Override
    public void onDestroyView() {
        // Closing the progress dialog here keeps it from outliving the fragment's view.
        hideProgress();
        super.onDestroyView();
    }
}
