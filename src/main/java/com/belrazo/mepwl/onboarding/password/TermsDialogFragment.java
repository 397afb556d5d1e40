package com.belrazo.mepwl.onboarding.password;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belrazo.mepwl.R;

/**
 * Class for Dialog fragment.
 */
public final class TermsDialogFragment extends DialogFragment {
    /**
     * This field is not saved across recreation. The host reattaches it by tag after a restore.
     */
    private TermsDialogListener listener;

    public void setListener(TermsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Terms_of_Service);
        builder.setMessage(R.string.msg_terms_privacy);
        builder.setNegativeButton(R.string.view_terms_policies, (dialog, which) -> {
            // The listener can be null if the dialog is restored before the host sets it. Taps are
            // then ignored.
            if (listener != null) {
                listener.onViewTerms();
            }
        });

        builder.setPositiveButton(R.string.I_agree, (dialog, which) -> {
            if (listener != null) {
                listener.onAgree();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The Listener class for Terms Dialog fragment.
     */
    public interface TermsDialogListener {
        /**
         * Called when the user agrees.
         */
        void onAgree();

        /**
         * For View terms.
         */
        void onViewTerms();
    }
}
