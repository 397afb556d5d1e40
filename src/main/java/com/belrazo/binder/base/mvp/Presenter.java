package com.belrazo.binder.base.mvp;

/**
 * Base presenter: attach is handed its data, then the view is attached (mView) until cleanup.
 */
public abstract class Presenter {

    protected BaseView mView;

    public void attach(Object args) {
    }

    public void attachView(BaseView view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public void cleanup() {
        mView = null;
    }
}
