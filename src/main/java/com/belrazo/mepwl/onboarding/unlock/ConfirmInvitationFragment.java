/*
 * Asks for an email address and requests a new confirmation email through the activity-scoped
 * OnBoardingViewModel. The send button is enabled only while the field holds a valid email. A tap
 * hides the keyboard, checks the SDK connection and calls resendConfirmationEmail. Each change of
 * the resend status is then handled: SUCCESS opens EmailSentFragment with the typed address, and
 * any other value shows the retry alert. EmailSentFragment is added over this screen and uses the
 * same view model, so while this fragment exists its resend answers also arrive here.
 */
package com.belrazo.mepwl.onboarding.unlock;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.isdk.SdkConnection;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.util.Log;

/**
 * For Confirm invitation fragment class.
 */
public class ConfirmInvitationFragment extends Fragment implements View.OnClickListener {
    private OnBoardingViewModel viewModel;
    private Button sendButton;
    private EditText emailField;
    private Observable.OnPropertyChangedCallback propertyCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            // The server's answer: sent opens the email-sent screen, a refusal the error dialog.
            if (observable == viewModel.getResendStatus()) {
                // Every status value other than SUCCESS is treated as a refusal and shows the
                // error dialog.
                if (viewModel.getResendStatus().get() == OnBoardingViewModel.RequestStatus.SUCCESS) {
                    showEmailSentFragment();
                } else {
                    showErrorDialog();
                }
            }
        }
    };

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Validity is checked on every edit, so the button follows the text as it is typed.
            sendButton.setEnabled(InputValidator.isValidEmail(s.toString()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        viewModel.getResendStatus().addOnPropertyChangedCallback(propertyCallback);
        // Closes the current session when this screen is created.
        MepClient.closeSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_confirm_invitation, container, false);
        rootView.setBackgroundColor(ThemeManager.getInstance().getThemeColor());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is removed only at destroy, so it keeps receiving answers while the screen
        // sits under EmailSentFragment.
        viewModel.getResendStatus().removeOnPropertyChangedCallback(propertyCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendButton = view.findViewById(R.id.btn_send_link);
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(false);

        emailField = view.findViewById(R.id.et_email);
        emailField.addTextChangedListener(emailWatcher);
    }

    private void sendInvitation() {
        MimeTypes.hideSoftInput(getContext(), emailField);
        // When the SDK is offline, the error alert appears and no request is made.
        if (SdkProvider.getInstance().getConnectionState() != SdkConnection.State.CONNECTED) {
            showErrorDialog();
            return;
        }
        viewModel.resendConfirmationEmail(emailField.getText().toString());
    }

    private void showErrorDialog() {
        MXAlertDialog.showAlert(getActivity(),
                getString(R.string.Something_went_wrong),
                getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue),
                R.string.OK,
                new MXAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick() {
                    }
                });
    }

    private void showEmailSentFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        // A resend from the email-sent screen yields another SUCCESS here. The tag lookup then
        // finds the existing screen instead of stacking a second one.
        Fragment fragment = fragmentManager.findFragmentByTag("email_sent_fragment");
        if (fragment == null) {
            fragment = new EmailSentFragment();
            Bundle args = new Bundle();
            // EmailSentFragment reads this "email" argument to show the address and to resend to
            // it.
            args.putString("email", emailField.getText().toString());
            fragment.setArguments(args);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment, "email_sent_fragment");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            // Committed now, so the tag check above sees this screen at the next answer.
            fragmentManager.executePendingTransactions();
        } else {
            Log.i("ConfirmInvitationFragment", "showEmailSentFragment: already attached");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send_link) {
            MimeTypes.hideSoftInput(getContext(), emailField);
            sendInvitation();
        }
    }
}
