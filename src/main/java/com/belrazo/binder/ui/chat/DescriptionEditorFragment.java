/*
 * Shows a dialog whose text field starts with the "text" argument; Save first fetches the
 * presenter's binder, then writes the text as its "description" property, and when that succeeds
 * asks the target fragment, if it is a ChatView2, to refresh its adapter. setPresenter must be
 * called before Save, or nothing is saved. A failure at either step is only logged, so the user is
 * not told and the typed text is lost.
 */
package com.belrazo.binder.ui.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderControllerImpl;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.Collections;

/**
 * Edits the description of a chat's binder: the text goes to the binder's "description".
 */
public class DescriptionEditorFragment extends DialogFragment {

    protected static final String ARG_TEXT = "text";

    /**
     * Set only through setPresenter and not kept in the arguments, so after the fragment is
     * recreated it stays null until set again.
     */
    private ChatPresenter presenter;

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        // Without arguments, or without the "text" key, the field starts empty.
        input.setText(getArguments() == null ? null : getArguments().getString(ARG_TEXT));
        return new AlertDialog.Builder(getActivity())
                .setView(input)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Save, (d, which) -> save(input.getText().toString()))
                .create();
    }

    private void save(final String text) {
        // Without a presenter, or when its binder is not a Binder3, Save closes the dialog without
        // saving anything.
        UserBinder binder = presenter == null ? null : presenter.getUserBinder();
        if (!(binder instanceof Binder3)) {
            return;
        }
        // A new controller is made for each save; updateProperties runs on that same controller,
        // and only inside fetchBinder's success, so the property is written after the fetch.
        final BinderControllerImpl controller = new BinderControllerImpl();
        controller.fetchBinder((Binder3) binder, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                controller.updateProperties(Collections.singletonMap("description", text), new BaseApi.Callback<Void>() {
                    /** The chat that opened the editor shows the saved text in its beginning. */
                    @Override
                    public void onCompleted(Void saved) {
                        // No refresh happens when no target fragment was set or it is not a
                        // ChatView2.
                        if (getTargetFragment() instanceof ChatView2) {
                            ((ChatView2) getTargetFragment()).refreshAdapter();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Logs the failed update; the fetch already succeeded, so the binder keeps
                        // its old description.
                        Log.w("DescriptionEditor", "save: {} {}", errorCode, errorMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w("DescriptionEditor", "save: {} {}", errorCode, errorMessage);
            }
        });
    }
}
