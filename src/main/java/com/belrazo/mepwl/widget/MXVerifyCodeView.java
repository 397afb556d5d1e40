/*
 * Builds a verification-code entry from a single centred numeric EditText capped at six
 * characters, and reports its text and focus changes to listeners. The code listener hears the
 * whole current text after every edit. That includes partial codes and the empty text set by
 * clearCode. setErrorEnabled only recolours the text, and isErrorEnabled reads the flag back.
 */
package com.belrazo.mepwl.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Entry of an e-mail verification code of getmEtNumber() digits. Listeners hear each change of
 * the code and when the entry gains or loses focus; the error state colours the code red.
 */
public class MXVerifyCodeView extends LinearLayout {

    public interface OnChildFocusChangeListener {
        void onFocusChange(boolean hasFocus);
    }

    public interface OnCodeChangeListener {
        void onCodeChange(MXVerifyCodeView source, String code);
    }

    /**
     * The length filter drops typed or pasted characters past six, so a reported code is never
     * longer than this.
     */
    private static final int CODE_LENGTH = 6;

    private final EditText codeInput;
    private boolean errorEnabled;
    private OnCodeChangeListener codeChangeListener;

    public MXVerifyCodeView(Context context) {
        this(context, null);
    }

    public MXVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeInput = new EditText(context);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        codeInput.setGravity(Gravity.CENTER);
        // Letter spacing is in ems, so 0.5 puts half a character width between digits and spreads
        // the code across the field.
        codeInput.setLetterSpacing(0.5f);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fired on every change, so a listener must compare the length with getmEtNumber
                // itself to know when the code is complete. The setText call in clearCode fires it
                // with an empty string.
                if (codeChangeListener != null) {
                    codeChangeListener.onCodeChange(MXVerifyCodeView.this, s.toString());
                }
            }
        });
        addView(codeInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The number of digits of a full code. */
    public int getmEtNumber() {
        return CODE_LENGTH;
    }

    public void setOnCodeChangeListener(OnCodeChangeListener listener) {
        codeChangeListener = listener;
    }

    public void setOnChildFocusChangeListener(final OnChildFocusChangeListener listener) {
        // Replaces any focus listener set earlier. A null listener leaves a handler that does
        // nothing.
        codeInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (listener != null) {
                listener.onFocusChange(hasFocus);
            }
        });
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    public void setErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
        // Turning the error off always sets black, not whatever colour the text had before.
        codeInput.setTextColor(enabled ? Color.RED : Color.BLACK);
    }

    public void clearCode() {
        codeInput.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The child EditText is disabled as well, because disabling a LinearLayout does not pass
        // the state down to its children, which would still take input.
        codeInput.setEnabled(enabled);
    }
}
