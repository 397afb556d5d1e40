/*
 * Collects an email and, when the enable_site_name flag is on, a site name, then asks the
 * presenter to send a reset link. The fragment is its own TextWatcher: each edit re-validates the
 * input and enables or disables Send. The presenter answers through showSuccess, which hands
 * domain and email to a ResetLinkListener activity, or through showError, which shows an inline
 * message. Views are bound in onViewCreated after the presenter is attached.
 */
package com.belrazo.mepwl.password;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.framework.mvp.MvpFragment;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.UIHelper;
import com.belrazo.mepwl.R;

public class SendResetLinkFragment extends MvpFragment implements SendResetLinkView, View.OnClickListener, TextWatcher {

    /**
     * The field is always bound, but it is watched and shown only when site names are enabled.
     */
    private TextInputEditText siteNameEdit;
    private TextInputEditText emailEdit;

    private Button sendButton;

    private TextView errorText;
    /**
     * The error group is made visible by showErrorMessage and hidden again on success.
     */
    private Group errorGroup;

    private ResetPasswordPresenter presenter;

    /**
     * Returns null when site names are disabled. An empty entry falls back to the base domain
     * string. A name that MimeTypes.isDomain rejects, such as "sales", gets the fixed suffix
     * appended after a dot (the one LoginFragment uses); accepted domains are used unchanged.
     */
    private String getSiteName() {
        String siteName = null;
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_site_name)) {
            siteName = siteNameEdit.getText().toString();
            if (TextUtils.isEmpty(siteName))
                siteName = getString(R.string.moxo_base_domain);
            else if (!MimeTypes.isDomain(siteName)) {
                siteName = String.format("%s.sitehost.example", siteName);
            }
        }
        return siteName;
    }

    public static SendResetLinkFragment newInstance() {
        return new SendResetLinkFragment();
    }

    private void sendResetLink() {
        // When checkNetwork returns false the send stops. If the lambda is later run, it re-enters
        // this method and re-reads both fields.
        if (!MimeTypes.checkNetwork(getContext(),
                () -> sendResetLink())) {
            return;
        }

        String email = emailEdit.getText().toString().trim();
        if (!InputValidator.isValidEmail(email)) {
            // Code 0 is not 3000, so an invalid email shows the Incorrect email message.
            showErrorMessage(0, "");
            return;
        }
        String siteName = getSiteName();
        presenter.sendResetLink(siteName, email);
        // The keyboard is hidden only once a request is actually sent.
        MimeTypes.hideSoftKeyboard(getActivity(), emailEdit);
    }


    @Override
    public void afterTextChanged(Editable s) {
        // The checks run in order. With site names enabled, a blank site name disables Send
        // whatever the email is. Otherwise the trimmed email must pass isValidEmail; for example
        // "a@" keeps Send disabled.
        boolean enable = true;
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_site_name) && siteNameEdit != null) {
            String siteName = siteNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(siteName)) {
                enable = false;
            }
        }

        if (emailEdit != null && enable) {
            String email = emailEdit.getText().toString().trim();
            if (email == null || email.length() <= 0
                    || !InputValidator.isValidEmail(email)) {
                enable = false;
            }
        }

        if (enable) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    private void showErrorMessage(int error, String msgInfo) {
        // msgInfo is not used. Code 3000 shows Incorrect site name, and any other code shows
        // Incorrect email.
        String msg = error == 3000 ? AppEnvironment.getResourceString(R.string.Incorrect_site_name) :
                AppEnvironment.getResourceString(R.string.Incorrect_email);

        errorGroup.setVisibility(View.VISIBLE);
        errorText.setText(msg);
    }


    @Override
    public void showSuccess(String domain, String email) {
        errorGroup.setVisibility(View.GONE);
        MimeTypes.hideSoftKeyboard(getActivity(), emailEdit);
        // Only a hosting activity that implements ResetLinkListener moves on to the result screen;
        // under any other host, success just clears the error and the keyboard.
        if (getActivity() instanceof ResetLinkListener) {
            ((ResetLinkListener) getActivity()).onResetLinkSent(domain, email);
        }
    }

    @Override
    public void showError(int errorCode, String msgInfo) {
        showErrorMessage(errorCode, msgInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_forgot_password_send) {
            sendResetLink();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SendResetLinkPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_reset_link, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached before the views are looked up.
        presenter.attachView(this);

        siteNameEdit = view.findViewById(R.id.et_forgot_password_site_name);
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_site_name))
            siteNameEdit.addTextChangedListener(this);
        emailEdit = view.findViewById(R.id.et_forgot_password_email);
        sendButton = view.findViewById(R.id.btn_forgot_password_send);
        errorText = view.findViewById(R.id.tv_forgot_password_error_msg);
        errorGroup = view.findViewById(R.id.group_forgot_password_error_msg);
        View siteNameLayout = view.findViewById(R.id.layout_forgot_password_site_name);
        // The site name input's visibility follows the same flag that decides whether the field is
        // watched and used.
        siteNameLayout.setVisibility(ConfigManager.getInstance().getBoolean(R.bool.enable_site_name) ? View.VISIBLE : View.GONE);
        Toolbar toolbar = view.findViewById(R.id.toolbar_forgot_password);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        UIHelper.showNavigationWord(toolbar, R.string.Close, Color.BLACK);
        toolbar.setTitle(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        sendButton.setOnClickListener(this);
        emailEdit.addTextChangedListener(this);
    }
}
