/*
 * Shows that a reset link was sent, with the email address, a button to open a mail app and a
 * resend action. Domain and email arrive as fragment arguments from newInstance and are read back
 * in onViewCreated. Resend calls the presenter again with those values. The presenter is attached
 * in onViewCreated and detached in onDestroyView. Errors open a non-cancelable dialog, and a
 * successful resend changes nothing on screen.
 */
package com.belrazo.mepwl.password;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.framework.mvp.MvpFragment;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.UIHelper;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import java.util.List;

public class ResetLinkResultFragment extends MvpFragment implements
        ResetLinkResultView,
        View.OnClickListener {

    private TextView emailText;
    private Button openMailButton;
    private TextView resendButton;

    private String domain;
    private String email;

    private ResetPasswordPresenter presenter;

    private void resendLink() {
        presenter.sendResetLink(domain, email);
    }

    /**
     * A mailto: SENDTO intent matches only mail-capable apps. When none is found, the method logs
     * and returns instead of calling startActivity, which would throw with no handler.
     */
    private void openMailApp(Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(intent, 0);
        if (resolveInfoList.size() == 0) {
            Log.w("ResetLinkResultFragment", "No Email APP installed");
            return;
        }
        context.startActivity(intent);
    }

    public static ResetLinkResultFragment newInstance(String domain, String email) {
        ResetLinkResultFragment fragment = new ResetLinkResultFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(domain)) {
            args.putString("domain", domain);
        }
        if (!TextUtils.isEmpty(email)) {
            args.putString("email", email);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showSuccess(String domain, String email) {

    }

    @Override
    public void showError(int errorCode, String msgInfo) {
        showErrorDialog(errorCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forgot_password_open_mail:
                openMailApp(getActivity());
                break;
            case R.id.btn_forgot_password_resend:
                resendLink();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field type is the interface, but the concrete presenter is SendResetLinkPresenter,
        // the same class the send form uses.
        presenter = new SendResetLinkPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_link_result, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);

        emailText = view.findViewById(R.id.tv_forgot_password_email);
        openMailButton = view.findViewById(R.id.btn_forgot_password_open_mail);
        resendButton = view.findViewById(R.id.btn_forgot_password_resend);

        openMailButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        Toolbar toolbar = view.findViewById(R.id.toolbar_forgot_password);
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        UIHelper.showNavigationWord(toolbar, R.string.Back, Color.BLACK);
        toolbar.setTitle(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click arriving after the fragment has left its activity. Back
                // pops this screen and returns to the send form.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        Bundle args = getArguments();
        // Without arguments, domain and email stay null, and the email label keeps its layout
        // text.
        if (args != null) {
            domain = args.getString("domain", "");
            email = args.getString("email", "");
            emailText.setText(email);
        }
    }

    private void showErrorDialog(int error) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ScrollTracker.AlertBuilder builder = new ScrollTracker.AlertBuilder(activity);
        // For code 3000 the title and message depend on network availability: a general retry hint
        // when online, a connection prompt when offline. Every other code shows Incorrect email.
        if (error == 3000) {
            int title = MimeTypes.isNetworkAvailable(getActivity())
                    ? R.string.Something_went_wrong : R.string.No_Internet_Connection;
            int msg = MimeTypes.isNetworkAvailable(getActivity())
                    ? R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue
                    : R.string.Please_try_again_once_you_have_a_network_connection;
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.OK, this);
        } else {
            builder.setTitle(R.string.Error);
            builder.setMessage(R.string.Incorrect_email);
            builder.setPositiveButton(R.string.OK, this);
        }
        // The dialog cannot be dismissed by tapping outside it; only OK closes it.
        builder.setCancelable(false);
        super.showDialog(builder.create(), "dlg_error");
    }
}
