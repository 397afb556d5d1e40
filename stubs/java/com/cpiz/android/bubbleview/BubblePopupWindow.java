/*
 * Stand-in for the bubble popup library (com.cpiz.android:bubbleview), which no registry serves:
 * a PopupWindow that shows a bubble beside an anchor view, written from the chat's calls (the two
 * one-letter setters are the names the chat calls).
 */
package com.cpiz.android.bubbleview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup holding a bubble, shown beside an anchor.
 */
public class BubblePopupWindow extends PopupWindow {

    public BubblePopupWindow(View contentView, View bubble) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Whether a touch outside closes the popup. */
    public void a(boolean cancelOnTouchOutside) {
        setOutsideTouchable(cancelOnTouchOutside);
    }

    /** Whether the popup takes focus (a back press closes it). */
    public void b(boolean focusable) {
        setFocusable(focusable);
    }

    /** Shows the popup beside the anchor, at the place given, moved by the offsets. */
    public void showArrowTo(View anchor, RelativePos pos, int xOffset, int yOffset) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = pos.getHorizontal() == 1 ? -content.getMeasuredWidth()
                : pos.getHorizontal() == 2 ? anchor.getWidth() : (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int y = pos.getVertical() == 1 ? -anchor.getHeight() - content.getMeasuredHeight()
                : pos.getVertical() == 2 ? 0 : -(anchor.getHeight() + content.getMeasuredHeight()) / 2;
        showAsDropDown(anchor, x + xOffset, y + yOffset);
    }
}
