/*
 * Shows a presence value as text in the colour PresenceUtils gives it, using a caller's custom
 * message instead of the default label when one is given.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.mepsdk.helper.PresenceUtils;

/**
 * Shows a presence: its label (or a custom message) in the presence's colour.
 */
public class MXPresenceTextView extends AppCompatTextView {

    public MXPresenceTextView(Context context) {
        super(context);
    }

    public MXPresenceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresence(int presence, String customMessage) {
        setTextColor(PresenceUtils.getPresenceColor(presence));
        // A null or empty custom message falls back to the presence label; the colour is set in
        // both cases, so a custom message also takes the presence's colour.
        if (TextUtils.isEmpty(customMessage)) {
            setText(PresenceUtils.getPresenceString(presence));
        } else {
            setText(customMessage);
        }
    }
}
