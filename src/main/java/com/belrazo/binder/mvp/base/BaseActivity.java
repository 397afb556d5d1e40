package com.belrazo.binder.mvp.base;

/**
 * The base of the app's activities.
 */
public class BaseActivity extends com.belrazo.binder.c.d.BaseActivity {
}
