/*
 * Shows the new-password step: a password field whose rule checks enable or disable the submit
 * button, a toolbar whose up button cancels, and a prompt naming the org. When its view is created
 * it asks the listener for password rules, which come back through showPasswordRules. On submit,
 * if the network is available, it hides the keyboard and passes the verified old password from its
 * arguments and the new one to the listener.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.base.mvp.BaseFragment;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXPasswordView;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener,  MXPasswordView.OnPasswordVerifyListener {

    interface ChangePasswordFragmentListener {
        void onChangePassword(String oldPassword, String newPassword);
        void onForgotPassword();
        void onCancel();
    }


    private ChangePasswordFragmentListener listener;

    private MXPasswordView passwordView;
    private Button submitButton;

    /**
     * Should be set before the view is created, so that onViewCreated can ask the listener for the
     * password rules.
     */
    void setListener(ChangePasswordFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * The password view reports rule checks here, so the button is enabled only while the new
     * password passes.
     */
    @Override
    public void onPasswordValid() {
        if(submitButton != null) {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onPasswordInvalid() {
        if(submitButton != null) {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // With no network the click is ignored and the form stays as it is.
        if (v.getId() == R.id.changePasswordButton) {
            if (!MimeTypes.isNetworkAvailable(this.getContext())) {
                return;
            }
            MimeTypes.hideKeyboard(getActivity(), passwordView);
            // Requires the "password" argument that the activity sets, and a listener set before
            // the click.
            listener.onChangePassword(getArguments().getString("password"), passwordView.getPassword());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.mep_fragment_change_password, container, false);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                if (listener != null) {
                    listener.onCancel();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set up toolbar
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if(activity != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.changePasswordToolbar);
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The options menu is enabled only when an action bar exists, so the up button can
                // reach onOptionsItemSelected.
                setHasOptionsMenu(true);
            }
        }

        passwordView = (MXPasswordView) view.findViewById(R.id.password_view);
        passwordView.setHintText(AppEnvironment.getString(R.string.Hint_New_Password));
        passwordView.setOnPasswordVerifyListener(this);

        submitButton = (Button) view.findViewById(R.id.changePasswordButton);
        submitButton.setOnClickListener(this);

        TextView newPasswordTextView2 = (TextView) view.findViewById(R.id.changePasswordTextView2);
        newPasswordTextView2.setText(getString(R.string.Choose_a_new_password_for_signing_into,
                ProfileInteractorImpl.getInstance().getOrgName()));

        // Placed after passwordView is assigned so rules that arrive are not dropped by the null
        // check in showPasswordRules.
        if (listener != null) {
            listener.onForgotPassword();
        }
    }

    public void showPasswordRules(ResponseData passwordRuleVO) {
        if(passwordView != null) {
            passwordView.setPasswordRuleVos(passwordRuleVO);
        }
    }
}
