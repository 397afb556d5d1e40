package com.belrazo.binder.common.base;

/**
 * The base of fragments that serve as a presenter's view.
 */
public abstract class BaseMvpFragment extends BaseFragment {
}
