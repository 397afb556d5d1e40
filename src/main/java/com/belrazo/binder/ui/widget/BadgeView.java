/*
 * Keeps the last count set and shows it as text capped at "99+", hiding itself unless the count is
 * above zero.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A count shown on a tab; hidden while the count is 0.
 */
public class BadgeView extends AppCompatTextView {

    private int badgeCount;

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        // For example 5 shows "5" and 150 shows "99+"; a negative count still sets its text, but
        // the view is hidden.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
