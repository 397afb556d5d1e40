package com.belrazo.binder.mvp.base;

/**
 * A screen that tells how its action bar looks, per orientation.
 */
public interface ActionBarConfigProvider {

    ActionBarConfigurator getActionBarConfig(boolean landscape);
}
