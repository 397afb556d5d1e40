package com.belrazo.binder.base.mvp;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.core.mvp.BasePresenter;
import com.belrazo.binder.framework.base.BaseActivity;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

/**
 * Base of the fragments a presenter drives: the subclass makes the presenter and attaches it; it
 * is detached with the views and cleaned up with the fragment. Permissions go through the host
 * screen's helper, so its results come back here.
 */
public class BasePresenterFragment<P extends BasePresenter> extends Fragment {

    protected P presenter;
    protected View mRootView;
    protected PermissionHelper mPermissionHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            mPermissionHelper = ((BaseActivity) context).getPermissionHelper();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }
}
