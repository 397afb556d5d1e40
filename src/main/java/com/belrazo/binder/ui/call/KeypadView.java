/*
 * A vertical keypad built in code: a three-column grid of twelve buttons, each sending its
 * one-character digit to the current listener, then a row with a hide button and an end button.
 * Each key reads the listener only when tapped, so it may be set or replaced at any time. The
 * owner reaches the two bottom buttons through the getters.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belrazo.common.framework.R;

/**
 * A phone keypad: each key sends its digit to the listener; below are the hide and end buttons.
 */
public class KeypadView extends LinearLayout {

    /** Hears the digits typed. */
    public interface Listener {
        void sendDtmf(String digits);
    }

    /**
     * The keys in grid order; three columns make four rows: 1 2 3, 4 5 6, 7 8 9, * 0 #.
     */
    private static final String KEYS = "123456789*0#";

    private Listener listener;
    private final ImageButton hideButton;
    private final ImageButton endButton;

    public KeypadView(Context context) {
        this(context, null);
    }

    public KeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(3);
        for (int i = 0; i < KEYS.length(); i++) {
            // Each key captures its own final string, so its listener sends that key's digit and
            // not the loop's last one.
            final String digit = String.valueOf(KEYS.charAt(i));
            Button key = new Button(context);
            key.setText(digit);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before setOnKeypadListener, or after it is set to null, are dropped.
                    if (listener != null) {
                        listener.sendDtmf(digit);
                    }
                }
            });
            grid.addView(key);
        }
        addView(grid);
        LinearLayout buttons = new LinearLayout(context);
        hideButton = new ImageButton(context);
        // The bottom buttons get fixed ids, and this view attaches no click handling to them, so
        // the owner must wire them through getHideButton and getEndButton.
        hideButton.setId(R.id.hideKeypadButton);
        endButton = new ImageButton(context);
        endButton.setId(R.id.dialpad_floating_action_button);
        buttons.addView(hideButton);
        buttons.addView(endButton);
        addView(buttons);
    }

    public void setOnKeypadListener(Listener listener) {
        this.listener = listener;
    }

    public ImageButton getHideButton() {
        return hideButton;
    }

    public ImageButton getEndButton() {
        return endButton;
    }
}
