package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

/**
 * Hosts one fragment, named by class in the starting intent (see ToastUtils.startFragment).
 */
public class MXStackActivity extends AppCompatActivity {

    public static final String EXTRA_FRAGMENT_CLASS = "fragment_class";
    public static final String EXTRA_FRAGMENT_ARGS = "fragment_args";
    public static final String EXTRA_FRAGMENT_TAG = "fragment_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.custom);
        setContentView(content);
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
            if (name == null) {
                finish();
                return;
            }
            Fragment fragment = Fragment.instantiate(this, name,
                    getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.custom, fragment, getIntent().getStringExtra(EXTRA_FRAGMENT_TAG))
                    .commit();
        }
    }
}
