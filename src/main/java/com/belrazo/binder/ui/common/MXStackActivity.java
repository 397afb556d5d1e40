/*
 * Builds a vertical layout in code, instantiates the fragment whose class name the intent carries
 * with its argument bundle, and adds it to a content frame. A fragment that provides a bar config
 * also gets an ActionBarView inserted above that frame. On re-creation the fragment manager
 * restores the fragment itself, so the create-and-add path runs only on the first start.
 */
package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrazo.binder.common.base.ActionBarConfigProvider;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Hosts one fragment, named by class in the starting intent (see ToastUtils.startFragment). A
 * fragment that is an ActionBarConfigProvider gets an ActionBarView above it, set up by its config;
 * when it is a click listener it hears the bar's buttons.
 */
public class MXStackActivity extends AppCompatActivity {

    public static final String EXTRA_FRAGMENT_CLASS = "fragment_class";
    public static final String EXTRA_FRAGMENT_ARGS = "fragment_args";
    public static final String EXTRA_FRAGMENT_TAG = "fragment_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.custom);
        // Height zero with weight one lets the frame take all the space the bar leaves; the bar,
        // added later at index 0, sits above it.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
            // Without a class name there is nothing to host, so the activity closes at once
            // instead of showing an empty frame.
            if (name == null) {
                finish();
                return;
            }
            Fragment fragment = Fragment.instantiate(this, name,
                    getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
            if (fragment instanceof ActionBarConfigProvider) {
                ActionBarView bar = new ActionBarView(this);
                root.addView(bar, 0);
                if (fragment instanceof View.OnClickListener) {
                    // The listener is set before configure runs, so any buttons the config adds
                    // already report to the fragment.
                    bar.setButtonListener((View.OnClickListener) fragment);
                }
                ((ActionBarConfigProvider) fragment).getActionBarConfig(false).configure(bar);
            }
            // The tag comes from the intent and may be null, in which case the fragment is found
            // only by its container id.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.custom, fragment, getIntent().getStringExtra(EXTRA_FRAGMENT_TAG))
                    .commit();
        }
    }
}
