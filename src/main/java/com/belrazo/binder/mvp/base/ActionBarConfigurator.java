package com.belrazo.binder.mvp.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up a screen's action bar: title and buttons.
 */
public abstract class ActionBarConfigurator {

    public abstract void configure(ActionBarView actionBarView);
}
