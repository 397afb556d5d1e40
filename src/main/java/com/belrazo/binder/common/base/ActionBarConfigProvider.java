package com.belrazo.binder.common.base;

/** A screen that sets up its host's action bar. */
public interface ActionBarConfigProvider {
    ActionBarConfig getActionBarConfig(boolean showLogo);
}
