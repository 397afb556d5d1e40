/*
 * Shows one email address taken from the fragment arguments under the key "email", under a toolbar
 * whose up arrow goes back. A copy button puts the address on the clipboard and confirms with a
 * snackbar; another button opens the system insert-or-edit contact screen with the address
 * prefilled as a work email. The address is read once in onCreate, and the text view and both
 * click handlers use that same value.
 */
package com.belrazo.mepsdk.chat;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.SnackbarUtils;

public class ConversationEmailFragment extends BaseFragment {
    /**
     * Stays null when there are no arguments or they hold no "email" string; the text view then
     * shows nothing.
     */
    public String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            email = bundle.getString("email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_conversation_setting_email, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // The toolbar becomes the action bar only under a host activity; options-menu handling is
        // switched on only once an action bar exists with the up arrow enabled, which is what lets
        // the home item reach onOptionsItemSelected.
        if (appCompatActivity != null) {
            Toolbar mToolbar = view.findViewById(R.id.conversation_email_toolbar);
            appCompatActivity.setSupportActionBar(mToolbar);
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        TextView emailAddressTv = view.findViewById(R.id.conversation_email_address);
        emailAddressTv.setText(email);

        View copyBtn = view.findViewById(R.id.conversation_email_copy);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getActivity();
                // The click can arrive after the fragment is detached, when getActivity returns
                // null, so the copy is skipped then.
                if (context == null) {
                    return;
                }
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("MEP", email);
                clipboard.setPrimaryClip(clip);
                // The snackbar appears only if the clipboard reports a primary clip after it was
                // set.
                if (clipboard.hasPrimaryClip()) {
                    SnackbarUtils.showSnackbar(view, R.string.Successfully_copied, Snackbar.LENGTH_SHORT);
                }
            }
        });

        View addToContactBtn = view.findViewById(R.id.conversation_email_add_contact_group);
        addToContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToContacts();
            }
        });
    }

    private void addToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        // With a null or empty email the contact screen still opens, just without a prefilled
        // address.
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        // If no installed app handles this insert-or-edit request, startActivity throws
        // ActivityNotFoundException and a failure toast is shown instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException mae) {
            ToastUtils.showToast(getContext(), R.string.Failed);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
