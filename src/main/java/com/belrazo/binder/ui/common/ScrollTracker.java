/*
 * Shows an alert dialog with a title, a message and up to two buttons, built through Builder,
 * which writes straight into the fields of one fragment instance. onCreateDialog turns those
 * fields into a platform AlertDialog whose buttons call the stored listeners with this fragment.
 * Because listeners cannot go into a Bundle, onSaveInstanceState keeps the texts and color plus
 * one flag per listener. After the system re-creates the fragment, the flagged buttons are wired
 * to the parent fragment or activity when it implements DialogListener.
 */
package com.belrazo.binder.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The app's alert dialog as a DialogFragment: its buttons call back the listener given to the
 * builder with this dialog, whose tag tells the dialogs of one screen apart.
 */
public class ScrollTracker extends DialogFragment {

    /** Hears the buttons of a ScrollTracker dialog. */
    public interface DialogListener {
        void onClickPositive(ScrollTracker dialog);

        void onClickNegative(ScrollTracker dialog);
    }

    /**
     * Set only by Builder; a fragment the system re-creates after a configuration change has it
     * null, which is how onCreateDialog tells a restored dialog from a freshly built one.
     */
    private Context context;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private DialogListener positiveListener;
    private DialogListener negativeListener;
    /**
     * Zero means no tint: the positive button then keeps the theme's text color.
     */
    private int positiveColor;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("title", title);
        outState.putCharSequence("message", message);
        outState.putCharSequence("positiveText", positiveText);
        outState.putCharSequence("negativeText", negativeText);
        outState.putInt("positiveColor", positiveColor);
        // Only the presence of each listener is kept, so a restored button reaches its host's
        // DialogListener, if the host implements it, rather than the original listener object.
        outState.putBoolean("hasPositiveListener", positiveListener != null);
        outState.putBoolean("hasNegativeListener", negativeListener != null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores only when the fields are empty; a dialog still holding its builder context
        // keeps its fields and listeners as built.
        if (savedInstanceState != null && context == null) {
            title = savedInstanceState.getCharSequence("title");
            message = savedInstanceState.getCharSequence("message");
            positiveText = savedInstanceState.getCharSequence("positiveText");
            negativeText = savedInstanceState.getCharSequence("negativeText");
            positiveColor = savedInstanceState.getInt("positiveColor");
            // A dialog shown from a child fragment answers to that fragment, otherwise to its
            // activity; a host that isn't a DialogListener leaves both buttons without a callback.
            Object host = getParentFragment() != null ? getParentFragment() : getActivity();
            DialogListener hostListener = host instanceof DialogListener ? (DialogListener) host : null;
            if (savedInstanceState.getBoolean("hasPositiveListener")) {
                positiveListener = hostListener;
            }
            if (savedInstanceState.getBoolean("hasNegativeListener")) {
                negativeListener = hostListener;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // A null text leaves that button out entirely, so a dialog built with neither button can
        // only be closed by cancelling.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (d, which) -> {
                if (positiveListener != null) {
                    positiveListener.onClickPositive(this);
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (d, which) -> {
                if (negativeListener != null) {
                    negativeListener.onClickNegative(this);
                }
            });
        }
        AlertDialog dialog = builder.create();
        if (positiveColor != 0) {
            // The button exists only once the dialog is shown, so the tint waits for the show
            // callback; for example color 0xFFFF0000 turns the positive text red on first display.
            dialog.setOnShowListener((DialogInterface d) ->
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor));
        }
        return dialog;
    }

    /** Builds a ScrollTracker dialog. */
    public static class Builder {
        protected final ScrollTracker dialog = new ScrollTracker();

        public Builder(Context context) {
            dialog.context = context;
        }

        /**
         * Resolves through the context given to the Builder constructor, so resource ids are read
         * once, at build time.
         */
        private CharSequence text(int resId) {
            return dialog.context.getString(resId);
        }

        public Builder setTitle(int resId) {
            dialog.title = text(resId);
            return this;
        }

        public Builder setMessage(int resId) {
            dialog.message = text(resId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.message = message;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogListener listener) {
            return setPositiveButton(text(resId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogListener listener) {
            dialog.positiveText = text;
            dialog.positiveListener = listener;
            return this;
        }

        /**
         * The color is stored before delegating, so it applies even though the delegated overloads
         * leave it untouched.
         */
        public Builder setPositiveButton(int resId, DialogListener listener, int color) {
            dialog.positiveColor = color;
            return setPositiveButton(resId, listener);
        }

        public Builder setNegativeButton(int resId) {
            return setNegativeButton(resId, null);
        }

        public Builder setNegativeButton(int resId, DialogListener listener) {
            return setNegativeButton(text(resId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogListener listener) {
            dialog.negativeText = text;
            dialog.negativeListener = listener;
            return this;
        }

        /** Arguments the dialog carries back to its button callbacks. */
        public Builder setExtras(android.os.Bundle extras) {
            // The extras become the fragment's arguments, which survive re-creation, so a button
            // callback can read them back from the dialog it receives.
            dialog.setArguments(extras);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public ScrollTracker create() {
            return dialog;
        }

        /**
         * Returns the same instance as create; calling either twice, or setting more fields
         * afterwards, changes the one dialog already handed out.
         */
        public ScrollTracker build() {
            return dialog;
        }
    }

    /** A Builder for plain alerts. */
    public static class AlertBuilder extends Builder {
        public AlertBuilder(Context context) {
            super(context);
        }
    }

    /** A Builder for dialogs with a title, a message and buttons. */
    public static class DialogBuilder extends Builder {
        public DialogBuilder(Context context) {
            super(context);
        }
    }
}
