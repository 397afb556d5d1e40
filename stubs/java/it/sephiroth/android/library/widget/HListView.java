package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the horizontal list view library (no registry serves it): a ListView with its
 * choice modes. It lays its items out as ListView does, one under the other.
 */
public class HListView extends ListView {

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
