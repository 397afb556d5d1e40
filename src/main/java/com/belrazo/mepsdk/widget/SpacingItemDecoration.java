/*
 * Converts three dimension resources to pixels once, then gives each list item a left offset and
 * gives the last item a right offset.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing around the items of a list: before the first item, between items and after the last
 * one, each a dimension resource.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int startSpace;
    private final int betweenSpace;
    private final int endSpace;

    public SpacingItemDecoration(Context context, int startDimenRes, int betweenDimenRes, int endDimenRes) {
        startSpace = context.getResources().getDimensionPixelSize(startDimenRes);
        betweenSpace = context.getResources().getDimensionPixelSize(betweenDimenRes);
        endSpace = context.getResources().getDimensionPixelSize(endDimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Offsets are horizontal only: item 0 gets startSpace on its left and every other item
        // gets betweenSpace, which forms the gap between neighbours.
        outRect.left = position == 0 ? startSpace : betweenSpace;
        // With 3 items only position 2 gets endSpace on its right; a view with no adapter position
        // reports -1, which equals count - 1 only when count is 0.
        outRect.right = position == count - 1 ? endSpace : 0;
    }
}
