package com.belrazo.binder.framework.mvp;

/** An MVP fragment with its presenter P, which the subclass creates. */
public abstract class BasePresenterFragment<P> extends MvpFragment {
    protected P mPresenter;
}
