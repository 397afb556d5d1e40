/*
 * Shows a forgot-password page: a title bar with a cancel button that finishes the host activity,
 * and a web view with JavaScript enabled that loads the reset-password URL from the chat client
 * delegate. The web view is destroyed when the fragment's view goes away.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.mvp.BaseFragment;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;

import qiu.niorgai.StatusBarCompat;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {
    private EnhancedWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_pass, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The status bar is tinted to the primary color while this page shows.
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.colorPrimary));

        AppCompatTextView titleTV=(AppCompatTextView) view.findViewById(R.id.tv_title);
        titleTV.setText(R.string.Forgot_Password);

        AppCompatButton right = (AppCompatButton)view.findViewById(R.id.btn_right);
        right.setVisibility(View.VISIBLE);
        right.setText(R.string.cancel);
        right.setOnClickListener(this);

        webView = (EnhancedWebView) view.findViewById(R.id.forgot_password_view);
        webView.setJavaScriptEnabled(true);
        // The reset page is loaded as soon as the view exists, with no check for network access.
        webView.loadUrl(ChatClientDelegateImpl.getInstance().getResetPasswordUrl());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {
            // Cancel closes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view's child views are removed before it is destroyed along with the fragment's
        // view.
        if(webView!=null){
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
