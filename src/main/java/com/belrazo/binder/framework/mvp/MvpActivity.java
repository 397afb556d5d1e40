package com.belrazo.binder.framework.mvp;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of MVP screens: colours the status bar with getTargetStatusBarColor.
 */
public abstract class MvpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int color = getTargetStatusBarColor();
        if (color != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /** The status bar colour; 0 keeps the theme's. */
    protected int getTargetStatusBarColor() {
        return 0;
    }
}
