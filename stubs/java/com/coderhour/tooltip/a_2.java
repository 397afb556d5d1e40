package com.coderhour.tooltip;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Stand-in for the tooltip library the app names under an obfuscated name (no registry serves
 * it): a popup of the content view next to an anchor rect on screen. c() sets the side (4: below
 * the anchor, otherwise above), a(RectF) the anchor, a(int) the background color, b() shows it.
 */
public class a_2 extends PopupWindow {

    private RectF anchor = new RectF();
    private int side = 4;

    public a_2(View content, int width, int height) {
        super(content, width, height);
    }

    /** The side of the anchor the tip shows on. */
    public void c(int side) {
        this.side = side;
    }

    /** The anchor rect, in screen coordinates. */
    public void a(RectF anchor) {
        this.anchor = new RectF(anchor);
    }

    /** The tip's background color. */
    public void a(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
    }

    /** Shows the tip over the parent window. */
    public void b(View parent) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (int) (anchor.centerX() - content.getMeasuredWidth() / 2f);
        int y = side == 4 ? (int) anchor.bottom : (int) (anchor.top - content.getMeasuredHeight());
        showAtLocation(parent, Gravity.TOP | Gravity.LEFT, Math.max(0, x), Math.max(0, y));
    }
}
