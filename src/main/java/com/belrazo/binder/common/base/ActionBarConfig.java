package com.belrazo.binder.common.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/** How a screen sets up the action bar its host shows. */
public abstract class ActionBarConfig {
    public abstract void configure(ActionBarView actionBar);
}
