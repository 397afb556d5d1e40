/*
 * Runs the create-password step of onboarding through the activity-scoped OnBoardingViewModel.
 * onCreate closes the current session and subscribes to the register status and binder info.
 * onViewCreated then starts CreatePassTask through an InitTimeoutTask, which fetches the binder
 * info and the terms URL. Arriving binder info sets the password rules, and the password view's
 * verify callbacks enable or disable the create button. A create tap needs a connected SDK, then
 * either registers directly or first shows the terms dialog, whose agree button registers.
 * Register status drives the progress dialog, and on SUCCESS the profile screen is pushed.
 */
package com.belrazo.mepwl.onboarding.password;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.common.fragment.FragmentCallbacks;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.isdk.SdkConnection;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.init.InitTimeoutTask;
import com.belrazo.mepsdk.widget.MXPasswordView;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.mepwl.onboarding.profile.CustomProfileFragment;
import com.belrazo.util.Log;

import java.net.URL;

/**
 * Class for create-pass fragment.
 */
public class CreatePassFragment extends Fragment implements View.OnClickListener,
        TermsDialogFragment.TermsDialogListener,
        MXPasswordView.OnPasswordVerifyListener, FragmentCallbacks.BackListener, InitTimeoutTask.InitCallback {
    private OnBoardingViewModel viewModel;
    private CreatePassTask createTask;
    private Button createButton;
    private MXPasswordView passwordView;
    /**
     * One callback serves both observables and tells them apart by identity, so adding another
     * observable needs its own branch here.
     */
    private Observable.OnPropertyChangedCallback propertyCallback = new Observable.OnPropertyChangedCallback() {

        @Override
        public void onPropertyChanged(Observable observable, int i) {
            if (observable == viewModel.getRegisterStatus()) {
                onStateChanged();
            } else if (observable == viewModel.getBinderInfo()) {
                // Binder info arriving closes the loading dialog that onInitialized opened.
                ProgressDialogs.dismissProgress();
                updatePasswordRules();
            }
        }
    };

    private InitTimeoutTask presenter;

    @Override
    public boolean handleBackPress() {
        Log.i("CreatePass", "handleBackPress: ");
        // Leaving this screen by back press drops the stored "register_uri" preference.
        PrefUtils.remove(getContext(), "register_uri");
        return false;
    }

    private void updatePasswordRules() {
        // Binder info can arrive before the view exists, when passwordView is still null, and the
        // rules are then not applied.
        if (passwordView != null) {
            passwordView.setPasswordRuleVos(viewModel.getBinderInfo().get());
        }
    }

    private void onStateChanged() {
        OnBoardingViewModel.RequestStatus status = viewModel.getRegisterStatus().get();
        // INIT shows progress. Every other status dismisses it, and only SUCCESS moves on to the
        // profile screen.
        if (status == OnBoardingViewModel.RequestStatus.INIT) {
            ProgressDialogs.showProgress(getContext(), false);
        } else {
            ProgressDialogs.dismissProgress();
            if (status == OnBoardingViewModel.RequestStatus.SUCCESS) {
                showProfileFragment();
            }
        }
    }

    @Override
    public void onPasswordValid() {
        if (createButton != null) {
            createButton.setEnabled(true);
        }
    }

    @Override
    public void onPasswordInvalid() {
        if (createButton != null) {
            createButton.setEnabled(false);
        }
    }

    @Override
    public void onInitialized() {
        Log.i("CreatePass", "onInitialized: ");
        ProgressDialogs.showLoading(getContext());
    }

    @Override
    public void onTimeout(boolean success) {
        Log.i("CreatePass", "onTimeout: success={}", success);
        ProgressDialogs.dismissProgress();
        // A successful finish only closes the loading dialog, while a failed one also shows the
        // retry alert.
        if (!success) {
            showErrorDialog();
        }
    }

    @Override
    public void onCancel() {
        Log.i("CreatePass", "onCancel: ");
        ProgressDialogs.dismissProgress();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_create) {
            performCreate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MepClient.closeSession();
        // After recreation the child fragment manager restores the terms dialog without its
        // listener, which is not saved. It is attached again here, otherwise its buttons would do
        // nothing.
        TermsDialogFragment dlg = (TermsDialogFragment) getChildFragmentManager().findFragmentByTag("dlg_terms");
        if (dlg != null) {
            dlg.setListener(this);
        }

        // Scoped to the activity, so the email, token and terms URL are shared with the other
        // onboarding screens.
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        viewModel.getRegisterStatus().addOnPropertyChangedCallback(propertyCallback);
        viewModel.getBinderInfo().addOnPropertyChangedCallback(propertyCallback);
        // Loads run through InitTimeoutTask with a limit of 10 and report through onInitialized,
        // onTimeout and onCancel.
        presenter = new InitTimeoutTask(this, 10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_pass, container, false);
    }

    @Override
    public void onDestroy() {
        // The view model outlives this fragment. Cancelling the task and removing the callbacks
        // keeps late results from reaching a destroyed fragment.
        presenter.cancel();
        viewModel.getRegisterStatus().removeOnPropertyChangedCallback(propertyCallback);
        viewModel.getBinderInfo().removeOnPropertyChangedCallback(propertyCallback);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createButton = view.findViewById(R.id.btn_create);
        createButton.setOnClickListener(this);
        // Stays disabled until the password view reports a valid password through onPasswordValid.
        createButton.setEnabled(false);

        passwordView = view.findViewById(R.id.password_view);
        passwordView.setOnPasswordVerifyListener(this);

        createTask = new CreatePassTask();
        // Loading starts only after the views exist, so updatePasswordRules can find passwordView.
        presenter.start(createTask, null);
    }

    @Override
    public void onAgree() {
        createAccount();
    }

    @Override
    public void onViewTerms() {
        ToastUtils.openUrl(getContext(), viewModel.getTermsUrl().get());
    }

    private void performCreate() {
        MimeTypes.hideSoftInput(getContext(), passwordView);
        // When the SDK is offline, only the error alert appears and no request is sent.
        if (SdkProvider.getInstance().getConnectionState() != SdkConnection.State.CONNECTED) {
            showErrorDialog();
            return;
        }

        URL policyUrl = viewModel.getTermsUrl().get();
        Log.i("CreatePass", "performCreate: policyUrl={}", policyUrl);
        // Without a terms URL, registration goes ahead at once. With one, the user must first
        // agree in the dialog, which calls onAgree and then createAccount.
        if (policyUrl == null) {
            createAccount();
        } else {
            showTermsDialog();
        }
    }

    private void createAccount() {
        if (viewModel != null) {
            // Sends the password typed here together with the email and invitation token held in
            // the view model.
            viewModel.register(
                    viewModel.getEmail(),
                    passwordView.getPassword(),
                    viewModel.getToken());
        }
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

    private void showProfileFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new CustomProfileFragment();
        // The profile screen is added on top with a back-stack entry, so this screen stays
        // underneath.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment, "CustomProfileFragment");
        transaction.addToBackStack(null);
        // State loss is allowed because the register result can arrive after the activity saved
        // its state.
        transaction.commitAllowingStateLoss();
    }

    private void showTermsDialog() {
        TermsDialogFragment dlg = new TermsDialogFragment();
        dlg.setListener(this);
        dlg.show(getChildFragmentManager(), "dlg_terms");
    }


    /**
     * Fetches the binder info and the terms URL.
     */
    private class CreatePassTask implements InitTimeoutTask.Task<Void> {

        @Override
        public void execute(Void voids) {
            if (viewModel != null) {
                viewModel.fetchBinderInfo();
                viewModel.loadTermsUrl();
            }
        }
    }
}
