package com.belrazo.binder.c.d;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's own screens. WlApplication shows a pending session-expiry dialog when one of
 * them resumes.
 */
public class BaseActivity extends AppCompatActivity {
}
