package com.belrazo.binder.common.base;

/**
 * Lets the visible fragment take a back press before its activity.
 */
public interface BackPressMonitor {
    interface BackPressHandler {
        /** @return true when the press was consumed */
        boolean interceptBackPress();
    }
}
