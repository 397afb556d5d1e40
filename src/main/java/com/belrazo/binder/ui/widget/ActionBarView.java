/*
 * Builds the bar in code as three children in a row: left button, title, right button. One
 * forwarding listener sends both buttons' clicks to a listener set at any time, which tells them
 * apart by their ids. Showing the left button as Back swaps in an activity back action instead,
 * and showing it as text restores forwarding, so whichever show call ran last decides where its
 * clicks go.
 */
package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.common.framework.R;

/**
 * A screen's top bar: a back button on the left (R.id.btn_left), the title and a text button on
 * the right (R.id.btn_right_text). Both buttons start hidden.
 */
public class ActionBarView extends LinearLayout {

    private final Button leftButton;
    private final TextView titleView;
    private final Button rightTextButton;
    private View.OnClickListener buttonListener;
    /**
     * Reads buttonListener at click time, so a listener set after construction or replaced later
     * still gets the clicks, and while it is null clicks are dropped.
     */
    private final OnClickListener forwardClicks;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        leftButton = new Button(context);
        // These ids are how the shared listener tells the two buttons apart via v.getId().
        leftButton.setId(R.id.btn_left);
        leftButton.setVisibility(GONE);
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        // Width 0 with weight 1 gives the title all the width the shown buttons leave, and its
        // text is centered in that space.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        rightTextButton = new Button(context);
        rightTextButton.setId(R.id.btn_right_text);
        rightTextButton.setVisibility(GONE);
        addView(rightTextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        forwardClicks = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                }
            }
        };
        rightTextButton.setOnClickListener(forwardClicks);
        leftButton.setOnClickListener(forwardClicks);
    }

    /**
     * Clicks on the bar's buttons go to this listener.
     */
    public void setButtonListener(View.OnClickListener listener) {
        this.buttonListener = listener;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Shows the left button as "Back", which closes the hosting activity.
     */
    public void showLeftButtonAsBack() {
        leftButton.setText(R.string.Back);
        leftButton.setVisibility(VISIBLE);
        // This replaces the forwarding listener, so the button listener stops hearing the left
        // button until showLeftButtonAsText puts forwarding back.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the view's context is not an Activity, the tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void showRightButtonAsText(int resId) {
        rightTextButton.setText(resId);
        rightTextButton.setVisibility(VISIBLE);
    }

    /** Shows the left button with the text; its clicks go to the button listener. */
    public void showLeftButtonAsText(int resId) {
        leftButton.setText(resId);
        leftButton.setVisibility(VISIBLE);
        // Needed after showLeftButtonAsBack, which had swapped forwarding for the back action.
        leftButton.setOnClickListener(forwardClicks);
    }

    public void setRightButtonEnabled(boolean enabled) {
        rightTextButton.setEnabled(enabled);
    }
}
