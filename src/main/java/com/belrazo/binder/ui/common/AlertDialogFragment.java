/*
 * Builder fills the fields of a new fragment, and onCreateDialog adds a button only for a non-zero
 * string id, sending clicks to its listener with this fragment. Listeners cannot be put in a
 * Bundle, so onSaveInstanceState keeps only the message, the two ids and whether each listener was
 * set. After recreation onCreate restores these and looks for a replacement listener in the target
 * fragment, then the parent fragment, then the activity. The first host found serves both buttons.
 */
package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A message with up to two buttons as a dialog fragment; the buttons report to a listener with
 * this fragment (its tag tells the dialogs apart).
 */
public class AlertDialogFragment extends DialogFragment {

    public interface OnButtonClickListener {
        void onClickPositive(AlertDialogFragment dlgFragment);

        void onClickNegative(AlertDialogFragment dlgFragment);
    }

    /**
     * Set only by the Builder or on restore; an instance made with the plain constructor shows a
     * null message and no buttons.
     */
    private String message;
    private int positiveRes;
    private int negativeRes;
    private OnButtonClickListener positiveListener;
    private OnButtonClickListener negativeListener;

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE_RES = "positiveRes";
    private static final String KEY_NEGATIVE_RES = "negativeRes";
    private static final String KEY_HAS_POSITIVE_LISTENER = "hasPositiveListener";
    private static final String KEY_HAS_NEGATIVE_LISTENER = "hasNegativeListener";

    public static class Builder {
        private final AlertDialogFragment fragment = new AlertDialogFragment();

        public Builder(Context context) {
        }

        public Builder setMessage(String message) {
            fragment.message = message;
            return this;
        }

        /**
         * A textRes of 0 adds no button, and the listener is then never called.
         */
        public Builder setPositiveButton(int textRes, OnButtonClickListener listener) {
            fragment.positiveRes = textRes;
            fragment.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, OnButtonClickListener listener) {
            fragment.negativeRes = textRes;
            fragment.negativeListener = listener;
            return this;
        }

        /**
         * Returns the same instance on every call, so a builder yields one fragment.
         */
        public AlertDialogFragment create() {
            return fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only after recreation; on first creation the fields already come from the Builder.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString(KEY_MESSAGE);
            positiveRes = savedInstanceState.getInt(KEY_POSITIVE_RES);
            negativeRes = savedInstanceState.getInt(KEY_NEGATIVE_RES);
            // The builder's listener object is gone by now; a host implementing the interface
            // stands in, and if none does, the button only closes the dialog.
            if (savedInstanceState.getBoolean(KEY_HAS_POSITIVE_LISTENER)) {
                positiveListener = findHostListener();
            }
            if (savedInstanceState.getBoolean(KEY_HAS_NEGATIVE_LISTENER)) {
                negativeListener = findHostListener();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_MESSAGE, message);
        outState.putInt(KEY_POSITIVE_RES, positiveRes);
        outState.putInt(KEY_NEGATIVE_RES, negativeRes);
        // Records only whether a listener existed, not which object it was.
        outState.putBoolean(KEY_HAS_POSITIVE_LISTENER, positiveListener != null);
        outState.putBoolean(KEY_HAS_NEGATIVE_LISTENER, negativeListener != null);
    }

    /**
     * The first match in the order target, parent, activity wins, so one host can't take positive
     * clicks while another takes negative ones.
     */
    private OnButtonClickListener findHostListener() {
        if (getTargetFragment() instanceof OnButtonClickListener) {
            return (OnButtonClickListener) getTargetFragment();
        }
        if (getParentFragment() instanceof OnButtonClickListener) {
            return (OnButtonClickListener) getParentFragment();
        }
        if (getActivity() instanceof OnButtonClickListener) {
            return (OnButtonClickListener) getActivity();
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message);
        if (positiveRes != 0) {
            builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no listener the click only closes the dialog, as AlertDialog buttons do
                    // by default.
                    if (positiveListener != null) {
                        positiveListener.onClickPositive(AlertDialogFragment.this);
                    }
                }
            });
        }
        if (negativeRes != 0) {
            builder.setNegativeButton(negativeRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same as the positive button: without a listener the click only closes the
                    // dialog.
                    if (negativeListener != null) {
                        negativeListener.onClickNegative(AlertDialogFragment.this);
                    }
                }
            });
        }
        return builder.create();
    }
}
