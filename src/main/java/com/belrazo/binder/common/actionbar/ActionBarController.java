package com.belrazo.binder.common.actionbar;

/**
 * The action bar of a screen.
 */
public class ActionBarController {
}
