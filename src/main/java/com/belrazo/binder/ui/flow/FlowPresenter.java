package com.belrazo.binder.ui.flow;

/**
 * The presenter of a flow screen: the screen attaches itself once its views exist.
 */
public interface FlowPresenter<V> {
    void attachView(V view);

    void detachView();

    void cleanup();
}
