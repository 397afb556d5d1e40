package com.belrazo.binder.common.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

/**
 * Base fragment: a progress dialog, and tagged dialogs whose buttons call back here.
 */
public abstract class BaseFragment extends Fragment implements ScrollTracker.DialogListener {
    private ProgressDialog progressDialog;
    /** The view onCreateView returned; subclasses set it there. */
    protected View mRootView;
    /** Runtime permissions this fragment asks for; its onRequestPermissionsResult hears them. */
    protected final PermissionHelper mPermissionHelper = PermissionHelper.create(this);

    /**
     * A fragment that does not make its own view gets a frame here, which initViews fills with
     * setContentView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = new FrameLayout(inflater.getContext());
        initViews(savedInstanceState);
        return mRootView;
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void setContentView(int layoutResId) {
        ViewGroup root = (ViewGroup) mRootView;
        root.removeAllViews();
        LayoutInflater.from(root.getContext()).inflate(layoutResId, root, true);
    }

    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public void showProgress() {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the dialog under the tag, which its button callbacks read back.
     */
    protected void showDialog(DialogFragment dlg, String tag) {
        if (isAdded()) {
            Log.d("BaseFragment", "showDialog: {}", tag);
            dlg.show(getChildFragmentManager(), tag);
        }
    }

    @Override
    public void onClickPositive(ScrollTracker dialog) {
    }

    @Override
    public void onClickNegative(ScrollTracker dialog) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        hideProgress();
        super.onDestroyView();
    }
}
