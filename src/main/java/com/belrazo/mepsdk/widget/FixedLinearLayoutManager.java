package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belrazo.util.Log;

/**
 * A vertical LinearLayoutManager that survives the list changing under a layout pass: the
 * inconsistency is logged instead of crashing the screen.
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {
    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("FixedLinearLayoutManager", "onLayoutChildren: {}", e.getMessage());
        }
    }
}
