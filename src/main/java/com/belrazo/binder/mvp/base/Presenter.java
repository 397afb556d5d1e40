package com.belrazo.binder.mvp.base;

/**
 * Base presenter holding the attached view; results arriving after detach find view null.
 */
public abstract class Presenter<V, T> {
    protected V view;

    public void initialize(T data) {
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void cleanup() {
        view = null;
    }
}
