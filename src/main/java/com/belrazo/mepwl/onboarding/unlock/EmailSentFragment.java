/*
 * Tells the user a confirmation email was sent to the address passed in the "email" argument, and
 * offers to open a mail app or resend. The open-mail tap has MimeTypes.showMailApps show a chooser
 * and keeps the app list it returns. A later context-menu selection uses the item id as an index
 * into that list and launches the chosen app's package. Resend needs a network connection and
 * calls resendConfirmationEmail on the shared view model. This fragment does not watch the
 * resulting status.
 */
package com.belrazo.mepwl.onboarding.unlock;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.util.Log;

import java.util.List;

/**
 * for Email sent fragment.
 */
public class EmailSentFragment extends Fragment implements View.OnClickListener {
    private OnBoardingViewModel viewModel;
    private Button openMailButton;
    private Button resendButton;
    private TextView emailText;
    private List<ResolveInfo> mailApps;
    @Nullable
    private String getEmail() {
        // With no arguments, the address is null, so the label is empty and resend sends null.
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("email");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        MepClient.closeSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email_sent, container, false);
        rootView.setBackgroundColor(ThemeManager.getInstance().getThemeColor());
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        openMailButton = view.findViewById(R.id.btn_open_mail_app);
        openMailButton.setOnClickListener(this);
        openMailButton.setTextColor(ThemeManager.getInstance().getThemeColor());
        emailText = view.findViewById(R.id.tv_email);
        emailText.setText(getEmail());

        resendButton = view.findViewById(R.id.btn_resend);
        resendButton.setOnClickListener(this);
    }

    private void resendEmail() {
        // When offline, resend silently does nothing, with no alert shown.
        if (!MimeTypes.isNetworkConnected(getContext())) {
            return;
        }
        viewModel.resendConfirmationEmail(getEmail());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_open_mail_app) {
            // The list is kept so onContextItemSelected can map a chosen menu item back to its
            // app.
            mailApps = MimeTypes.showMailApps(this.getContext(), v, getEmail());
        } else if (v.getId() == R.id.btn_resend) {
            resendEmail();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Before any open-mail tap there is no list, and the selection is handed to the default
        // handling.
        if (mailApps == null) {
            Log.w("EmailSentFragment", "onContextItemSelected: no mail app!");
            return super.onContextItemSelected(item);
        }
        try {
            // The item id is used as a list index, so menu ids must match list positions. For
            // example, id 1 picks the second app. An id past the end throws, and the catch below
            // logs it.
            int index = item.getItemId();
            ActivityInfo info = mailApps.get(index).activityInfo;
            Intent mailLauncher = getActivity().getPackageManager().getLaunchIntentForPackage(info.packageName);
            // A package with no launchable activity gives a null intent, and then only a log line
            // is written.
            if (mailLauncher == null) {
                Log.i("EmailSentFragment", "APP not found!");
            } else {
                startActivity(mailLauncher);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default result is returned even when an app was launched.
        return super.onContextItemSelected(item);
    }
}
