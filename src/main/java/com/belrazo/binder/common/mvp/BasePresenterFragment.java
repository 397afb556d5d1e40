package com.belrazo.binder.common.mvp;

import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.common.base.BasePresenter;

/**
 * A fragment a presenter drives, with the base fragment's dialogs and permissions: the subclass
 * makes the presenter and attaches it; it is detached with the views and cleaned up with the
 * fragment.
 */
public class BasePresenterFragment<P extends BasePresenter> extends BaseFragment {

    protected P presenter;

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
