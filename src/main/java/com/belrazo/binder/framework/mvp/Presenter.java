/*
 * Keeps the view a presenter talks to. It is set by attachView and cleared by detachView or
 * cleanup. The progress helpers check for null, so results that arrive later are dropped silently.
 */
package com.belrazo.binder.framework.mvp;

/**
 * Base presenter holding the attached view; results arriving after detach find view null.
 */
public abstract class Presenter<V extends BaseView, T> implements BasePresenter<V, T> {
    protected V view;

    @Override
    public void initialize(T data) {
    }

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
    }

    /**
     * After a detach, view is null and this call does nothing.
     */
    protected void showProgress() {
        if (view != null) {
            view.showProgress();
        }
    }

    protected void hideProgress() {
        if (view != null) {
            view.hideProgress();
        }
    }
}
