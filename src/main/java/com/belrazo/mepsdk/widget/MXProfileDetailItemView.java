package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * A contact row of a member's profile: a title (attribute mxItemTitle), the value under it and an
 * optional text at the end (attribute mxRightText).
 */
public class MXProfileDetailItemView extends LinearLayout {

    private final TextView subtitleView;
    private final TextView rightTextView;

    public MXProfileDetailItemView(Context context) {
        this(context, null);
    }

    public MXProfileDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MXProfileDetailItemView);
        titleView.setText(a.getString(R.styleable.MXProfileDetailItemView_mxItemTitle));
        String rightText = a.getString(R.styleable.MXProfileDetailItemView_mxRightText);
        a.recycle();
        texts.addView(titleView);
        subtitleView = new TextView(context);
        texts.addView(subtitleView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (rightText != null) {
            rightTextView = new TextView(context);
            rightTextView.setText(rightText);
            addView(rightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            rightTextView = null;
        }
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
    }

    /** The text at the end of the row, or null when the row has none. */
    public TextView getRightTextView() {
        return rightTextView;
    }

    /** The first row of its group draws no gap above it. */
    public void setFirstItem(boolean first) {
        setPadding(getPaddingLeft(), first ? 0 : getPaddingBottom(), getPaddingRight(), getPaddingBottom());
    }
}
