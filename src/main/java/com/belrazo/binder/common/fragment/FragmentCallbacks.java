package com.belrazo.binder.common.fragment;

/**
 * Callbacks a hosting activity makes into its fragments.
 */
public interface FragmentCallbacks {
    /** A page that may take a back press before its host. */
    interface BackListener {
        /** @return true when the press was handled */
        boolean handleBackPress();
    }
}
