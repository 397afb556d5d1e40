/*
 * Gives a fragment a plain frame as its view. onCreateView makes the frame, then calls
 * initContent, which fills it through setContentView.
 */
package com.belrazo.binder.framework.mvp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment whose view is a frame that initContent fills with setContentView.
 */
public abstract class BaseFragment extends Fragment {
    private FrameLayout content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame must exist before initContent runs, because setContentView inflates into it.
        content = new FrameLayout(inflater.getContext());
        initContent(savedInstanceState);
        return content;
    }

    protected abstract void initContent(Bundle savedInstanceState);

    protected void setContentView(int layoutResId) {
        // Clearing first makes each call replace the earlier layout instead of stacking a second
        // one on it.
        content.removeAllViews();
        LayoutInflater.from(content.getContext()).inflate(layoutResId, content, true);
    }
}
