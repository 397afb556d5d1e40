package com.belrazo.binder.framework.mvp;

/**
 * Lets a page take a back press before its host does.
 */
public interface BackHandler {
    interface OnBackListener {
        /** @return true when the press was handled */
        boolean onBack();
    }
}
