/*
 * Builds an empty-list placeholder in code: a vertical LinearLayout holding a bold, centred title
 * above a centred info line, whose texts callers fill through setTitle and setInfo.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The empty state of a list: a title over an explaining line. */
public class MXNoDataView extends LinearLayout {
    private final TextView titleView;
    private final TextView infoView;

    public MXNoDataView(Context context) {
        this(context, null);
    }

    public MXNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        infoView = new TextView(context);
        infoView.setGravity(Gravity.CENTER);
        // The order of the two addView calls puts the title above the info line; both children
        // keep default sizes and are centred horizontally by this layout's gravity.
        addView(titleView);
        addView(infoView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setInfo(String info) {
        infoView.setText(info);
    }
}
