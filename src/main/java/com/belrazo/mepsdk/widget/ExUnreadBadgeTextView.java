/*
 * Shows an unread count as badge text and hides the view unless the count is positive.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * An unread count as a badge; hidden while the count is 0.
 */
public class ExUnreadBadgeTextView extends AppCompatTextView {

    public ExUnreadBadgeTextView(Context context) {
        super(context);
    }

    public ExUnreadBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnreadCount(int count) {
        // Counts above 99 read "99+", so 150 shows as 99+; zero and negative counts still set
        // their text but are hidden on the next line.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
