/*
 * A clickable vertical layout, centred horizontally, that holds an icon above a label, both made
 * in code. The setters pass straight through to those two child views. Enabling or disabling the
 * button carries over to both children, so their state-dependent looks follow it.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A round call-screen button: an icon above its label.
 */
public class MeetBgCallButton extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;

    public MeetBgCallButton(Context context) {
        this(context, null);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        iconView = new ImageView(context);
        textView = new TextView(context);
        addView(iconView);
        addView(textView);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Setting enabled on the layout alone does not change its children, so each child is set
        // as well.
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
    }
}
