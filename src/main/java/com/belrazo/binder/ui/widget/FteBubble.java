package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bubble of a first-time tip: its content shown by a bubble popup.
 */
public class FteBubble extends LinearLayout {

    public FteBubble(Context context) {
        super(context);
    }

    public FteBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
