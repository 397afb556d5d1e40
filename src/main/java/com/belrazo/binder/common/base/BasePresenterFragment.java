package com.belrazo.binder.common.base;

/** Base of the fragments that a presenter (or a view model) drives. */
public class BasePresenterFragment extends BaseFragment {
}
