package com.belrazo.sdk.common;

import android.view.View;

/**
 * Handles a user action on a view, with the object the action is about.
 */
public interface ActionListener<T> {
    void onAction(View view, T data);
}
