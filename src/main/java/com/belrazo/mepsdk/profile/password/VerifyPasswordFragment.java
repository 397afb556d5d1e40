/*
 * Shows a password prompt with a toolbar up arrow, a verify button and a forgot-password link, and
 * reports each action to a VerifyPasswordListener set by the owner. Typing clears any shown error
 * and enables the verify button only while the field holds text. The owner calls showPasswordError
 * to flag a rejected password. A listener must be set before the user can tap, since onClick calls
 * it directly.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.base.mvp.BaseFragment;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.mepsdk.R;

public class VerifyPasswordFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private EditText passwordEditText;

    private Button verifyButton;

    private TextInputLayout passwordLayout;

    private BrandingTextView forgotPasswordView;

    private VerifyPasswordListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_verify_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The layout's toolbar becomes the activity's action bar. The up arrow and options menu
        // are enabled only when that succeeds, and that is what routes the arrow to
        // onOptionsItemSelected.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = view.findViewById(R.id.verifyPasswordToolbar);
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        passwordLayout = view.findViewById(R.id.verifyPasswordTextLayout);
        passwordEditText = view.findViewById(R.id.verifyPasswordEditText);
        // The fragment is its own text watcher and its own click handler for both views; onClick
        // tells the two apart by view id.
        passwordEditText.addTextChangedListener(this);
        verifyButton = view.findViewById(R.id.verifyPasswordButton);
        verifyButton.setOnClickListener(this);
        forgotPasswordView = view.findViewById(R.id.verifyForgotPassword);
        forgotPasswordView.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow counts as cancel and is consumed even when no listener is set.
            case android.R.id.home:
                if (listener != null) {
                    listener.onCancel();
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    void setListener(VerifyPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.verifyPasswordButton) {
            // The raw field text is passed on as is; after any edit that leaves the field empty,
            // the button is disabled in onTextChanged.
            String password = passwordEditText.getText().toString();
            listener.onVerify(password);
        } else if (id == R.id.verifyForgotPassword) {
            listener.onForgotPassword();
        }
    }

    void showPasswordError() {
        if (passwordLayout != null) {
            // The drawable later covers the four characters of "icon", and the two spaces keep a
            // gap before the message text.
            String result = "icon  " + AppEnvironment.getString(R.string.Password_is_incorrect);
            SpannableString ss = new SpannableString(result);
            // The leading "icon" text is drawn as the error icon.
            ImageSpan span = new ImageSpan(getContext(), R.drawable.verify_password_error_icon, ImageSpan.ALIGN_BASELINE);
            // The end index 4 is the exact length of "icon", so changing the prefix means changing
            // this index too.
            ss.setSpan(span, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            passwordLayout.setErrorTextAppearance(R.style.TextInputErrorTextAppearance);
            passwordLayout.setError(ss);
        }
    }

    interface VerifyPasswordListener {
        void onCancel();

        void onForgotPassword();

        void onVerify(String password);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit clears an earlier incorrect-password error, so the error shows only until the
        // user changes the text.
        if (passwordLayout != null) {
            passwordLayout.setErrorEnabled(false);
        }
        // The button tracks the field: it is disabled when the field is empty and enabled once it
        // holds at least one character. The isEnabled checks skip calls that would not change the
        // state.
        if (TextUtils.isEmpty(passwordEditText.getText())) {
            if (verifyButton.isEnabled()) {
                verifyButton.setEnabled(false);
            }
        } else {
            if (TextUtils.isEmpty(passwordEditText.getText())) {
                if (verifyButton.isEnabled()) {
                    verifyButton.setEnabled(false);
                }
            } else {
                if (!verifyButton.isEnabled()) {
                    verifyButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
