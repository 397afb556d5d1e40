package com.belrazo.binder.common.base;

/** Base of the SDK's activities after login; they count as the app's own screens. */
public class BaseActivity extends com.belrazo.binder.c.d.BaseActivity {
}
