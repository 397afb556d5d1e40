/*
 * Builds the paused-sharing view in code rather than from a layout: a single centered TextView
 * with a fixed string, and no state or callbacks.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.common.framework.R;

/**
 * Shown over the sharing panel while the presenter has paused sharing.
 */
public class PauseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created from the inflater's context; it is not attached to the container here.
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.Sharing_paused);
        return text;
    }
}
