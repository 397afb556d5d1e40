/*
 * A horizontal row built in code: a title read once from the mxItemTitle styled attribute fills
 * the free width, and an info TextView sits at the end. After construction only the info text can
 * change, through setInfoText.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * A row of the account screen: its title (attribute mxItemTitle) and an info text at the end.
 */
public class MXProfileItemView extends LinearLayout {

    private final TextView infoView;

    public MXProfileItemView(Context context) {
        this(context, null);
    }

    public MXProfileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(context);
        // The TypedArray is recycled as soon as the title is read, since nothing else is taken
        // from it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MXProfileItemView);
        titleView.setText(a.getString(R.styleable.MXProfileItemView_mxItemTitle));
        a.recycle();
        // Width 0 with weight 1 makes the title take all the space the info text leaves, which
        // pushes the info to the end of the row.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        infoView = new TextView(context);
        addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInfoText(String text) {
        infoView.setText(text);
    }
}
