/*
 * Runs a three-page sign-up flow in a ViewFlipper. Page 0 takes an email, page 1 takes the emailed
 * verification code, and page 2 collects email, password and names. The arguments select email
 * mode, which needs a QR token, or invite mode, which needs a sign-up token and an invitation, and
 * without them the fragment backs out. The fragment is the SignUpView of a PasswordPresenter: user
 * events call the presenter, and the presenter answers through the view methods that switch pages,
 * show errors, supply password rules and finish sign-up. Submitting first shows a terms dialog,
 * and agreeing sends the form through one of two presenter calls.
 */
package com.belrazo.mepwl.password2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.core.base.BaseFragment;
import com.belrazo.binder.core.base.DialogHost;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.util.UIHelper;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.binder.ui.widget.MXListView;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.biometric.BiometricLogin;
import com.belrazo.mepwl.router.ActivityRouter;
import com.belrazo.mepwl.widget.MXVerifyCodeView;

import java.net.URL;
import java.util.List;

public class SignUpFragment extends BaseFragment implements SignUpView, DialogHost.Listener {

    public static final String TAG = SignUpFragment.class.getSimpleName();

    /**
     * Bound to the looper of the thread that creates the fragment. It runs the delayed move to
     * page 2 in showVerificationConfirmed.
     */
    private Handler handler = new Handler();

    public static SignUpFragment newInstance(Bundle args) {
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stored under ARG_SIGN_UP_TYPE. Any other value read back in onCreate, including 0 from a
     * missing key, leaves the arguments invalid.
     */
    private static final int SIGNUP_TYPE_EMAIL = 100;
    private static final int SIGNUP_TYPE_INVITE = 200;

    private static final String ARG_SIGN_UP_TYPE = "type";
    private static final String ARG_SIGN_UP_TOKEN = "sign_up_token";
    private static final String ARG_INVITATION_OBJECT_ID = "object_id";
    private static final String ARG_INVITATION_ITEM_ID = "item_id";
    private static final String ARG_QR_TOKEN = "qr_token";

    private Toolbar toolbar;
    private ViewFlipper pageFlipper;

    //The complete code entered on the verify page
    private String verificationCode = null;

    //View for entering email:
    private EditText emailPageEmail;
    private View emailSendButton;

    //View for entering the verification code
    private TextView verifySubtitle;
    private MXVerifyCodeView verifyCodeView;
    private View verifyConfirmed;
    private TextView verifyError;
    private View verifyResendButton;

    //View for the submit page
    private TextInputLayout emailGroup;
    private EditText emailInput;
    private MXListView passwordRules;
    private PasswordRulesAdapter passwordRulesAdapter;
    private EditText passwordInput;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private View submitButton;

    private SignUpPresenter presenter;

    private Attachment2 invitation;
    /**
     * The default only holds when there are no arguments, because onCreate overwrites it whenever
     * a Bundle exists.
     */
    private int signUpType = SIGNUP_TYPE_EMAIL;
    /**
     * When true, onViewCreated closes the screen instead of binding views.
     */
    private boolean invalidArguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumed invalid until the chosen mode's required values are found. For example, invite
        // type with a token but no item id leaves invitation null, so the flag stays true.
        invalidArguments = true;

        String signupToken = null;
        String qrToken = null;
        Bundle args = getArguments();
        if (args != null) {
            signUpType = args.getInt(ARG_SIGN_UP_TYPE);
            signupToken = args.getString(ARG_SIGN_UP_TOKEN);
            qrToken = args.getString(ARG_QR_TOKEN);

            String objectId = args.getString(ARG_INVITATION_OBJECT_ID);
            String itemId = args.getString(ARG_INVITATION_ITEM_ID);

            // Both ids are needed to rebuild the invitation, the same pair that buildArgs stores.
            if(!TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(itemId)){
                invitation = new Attachment2(objectId, itemId);
            }
        }

        if(signUpType == SIGNUP_TYPE_EMAIL){
            if(!TextUtils.isEmpty(qrToken)){
                invalidArguments = false;
            }
        }else if(signUpType == SIGNUP_TYPE_INVITE){
            if(!TextUtils.isEmpty(signupToken) && invitation != null){
                invalidArguments = false;
            }
        }

        // Built even when the arguments are invalid, but only attached to this view in
        // onViewCreated.
        presenter = new PasswordPresenter(signupToken, invitation, qrToken);

        // Created before the view exists so setPasswordRules can fill it at any time.
        passwordRulesAdapter = new PasswordRulesAdapter(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup, container, false);
    }

    /**
     * Gives empty before/after hooks so the anonymous watchers below override only onTextChanged.
     */
    private abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returning here skips view binding and attachView, so the presenter never calls back into
        // unbound views.
        if(invalidArguments){
            FragmentActivity activity = getActivity();
            if(activity != null) {
                activity.onBackPressed();
            }
            return;
        }

        toolbar = view.findViewById(R.id.signup_toolbar);
        UIHelper.showNavigationWord(toolbar, R.string.Back, Color.BLACK);
        toolbar.setNavigationOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if(activity != null) {
                activity.onBackPressed();
            }
        });

        // INVISIBLE hides the back control but keeps its layout space.
        toolbar.setVisibility(isInviteMode() ? View.INVISIBLE : View.VISIBLE);

        pageFlipper = view.findViewById(R.id.signup_viewflipper);

        emailPageEmail = view.findViewById(R.id.signup_email_page_email);
        emailPageEmail.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailSendButton.setEnabled(InputValidator.isValidEmail(s.toString().trim()));
            }
        });
        emailSendButton = view.findViewById(R.id.signup_email_page_send);
        // Starts disabled because the watcher above only runs once the text changes.
        emailSendButton.setEnabled(false);
        emailSendButton.setOnClickListener(v -> {
            String email = getTrimmedText(emailPageEmail);
            presenter.sendVerificationEmail(email);
        });

        verifySubtitle = view.findViewById(R.id.signup_verify_page_subtitle);
        verifyCodeView = view.findViewById(R.id.signup_verify_page_code);
        verifyCodeView.setFocusable(true);
        verifyCodeView.setOnChildFocusChangeListener(hasFocus -> {
            //After finishing verification with an error, when user click one of EditTexts,
            //reset to its initial state
            if(hasFocus && verifyCodeView.isErrorEnabled()){
                resetVerifyCodeInput();
            }
        });
        verifyCodeView.setOnCodeChangeListener((source, code) -> {
            verifyError.setVisibility(View.GONE);
            // getmEtNumber is the required code length. With 6, the first five digits only clear
            // any stored code, and the sixth starts verification.
            if (code.length() != verifyCodeView.getmEtNumber()) {
                verificationCode = null;
                verifyCodeView.setErrorEnabled(false);
                return;
            }

            verificationCode = code;
            // Locked while the presenter checks the code. showVerifyError or resetVerifyCodeInput
            // unlock it.
            verifyCodeView.setEnabled(false);
            verifyResendButton.setEnabled(false);
            String email = getTrimmedText(emailPageEmail);
            presenter.verifyCode(email, code);
        });

        verifyConfirmed = view.findViewById(R.id.signup_verify_page_confirmed);
        verifyError = view.findViewById(R.id.signup_verify_page_error);
        verifyResendButton = view.findViewById(R.id.signup_verify_page_send);
        verifyResendButton.setOnClickListener(v -> {
            // Stays disabled until showVerifyError or resetVerifyCodeInput enables it again, which
            // prevents repeated requests.
            verifyResendButton.setEnabled(false);
            String email = getTrimmedText(emailPageEmail);
            presenter.requestVerificationCode(email);
        });

        // Next moves focus email → password → first name → last name. Other actions, and the last
        // name field, which has no listener, fall back to default handling.
        TextView.OnEditorActionListener editActionListener = (v, id, event) -> {
            if (id != EditorInfo.IME_ACTION_NEXT) {
                return false;
            }

            switch (v.getId()) {
                case R.id.signup_submit_page_email:
                    passwordInput.requestFocus();
                    return true;
                case R.id.signup_submit_page_password:
                    firstNameInput.requestFocus();
                    return true;
                case R.id.signup_submit_page_first_name:
                    lastNameInput.requestFocus();
                    return true;
                default:
                    return false;
            }
        };
        // Shared by all four submit-page fields. Any edit recomputes whether the submit button is
        // enabled.
        TextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean valid = true;
                //Ignore invalid email in invite mode
                if(isSignUpMode() && presenter.isEmailEntryRequired()){
                    valid = InputValidator.isValidEmail(getTrimmedText(emailInput));
                }

                String password = passwordInput.getText().toString();
                // The rule list appears once a password is typed and is never hidden here.
                if(!TextUtils.isEmpty(password)){
                    passwordRules.setVisibility(View.VISIBLE);
                }
                // checkPassword sits left of && so it runs on every edit and keeps the indicators
                // current even when the email is invalid. It returns false while no rules are
                // loaded, which keeps submit disabled.
                valid = passwordRulesAdapter.checkPassword(password) && valid;
                // The name checks only run while everything before them is valid.
                if(valid){
                    valid = !TextUtils.isEmpty(getTrimmedText(firstNameInput));
                }
                if(valid){
                    valid = !TextUtils.isEmpty(getTrimmedText(lastNameInput));
                }
                submitButton.setEnabled(valid);
            }
        };


        emailGroup = view.findViewById(R.id.signup_submit_page_email_group);
        emailInput = view.findViewById(R.id.signup_submit_page_email);
        emailInput.setOnEditorActionListener(editActionListener);
        emailInput.addTextChangedListener(textWatcher);
        // Any edit clears the error set by showEmailInUseError.
        emailInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailGroup.setErrorEnabled(false);
            }
        });

        passwordInput = view.findViewById(R.id.signup_submit_page_password);
        passwordInput.setOnEditorActionListener(editActionListener);
        passwordInput.addTextChangedListener(textWatcher);
        passwordInput.setOnFocusChangeListener((v, b) -> {
            // Focus alone also reveals the rules, before anything is typed.
            if (b && passwordRules.getVisibility() != View.VISIBLE) {
                passwordRules.setVisibility(View.VISIBLE);
            }
        });

        passwordRules = view.findViewById(R.id.signup_submit_page_password_rules);
        passwordRules.setAdapter(passwordRulesAdapter);

        firstNameInput = view.findViewById(R.id.signup_submit_page_first_name);
        firstNameInput.setOnEditorActionListener(editActionListener);
        firstNameInput.addTextChangedListener(textWatcher);

        lastNameInput = view.findViewById(R.id.signup_submit_page_last_name);
        lastNameInput.addTextChangedListener(textWatcher);

        submitButton = view.findViewById(R.id.signup_submit_page_submit);
        submitButton.setOnClickListener(v -> {
            // The rule list is hidden so it does not stay visible behind the terms dialog.
            passwordRules.setVisibility(View.GONE);
            showTermsDialog();
        });

        // Picks the first page. Invite mode goes straight to the form with the email locked.
        // Required email entry also goes to the form. Otherwise the flow starts at the email page.
        if (isInviteMode()) {
            emailGroup.setEnabled(false);
            showPage(2);
        }
        else if (presenter.isEmailEntryRequired()) {
            showPage(2);
        }
        else {
            emailGroup.setVisibility(View.GONE);
            showPage(0);
        }

        // Attached last so presenter callbacks find every view already bound.
        presenter.attachView(this);
    }

    /**
     * Picks the email from the invitation, the form field, or the first-page field, matching the
     * page the user actually filled in.
     */
    private String getEmailText(){
        if(isInviteMode()){
            return invitation.getEmail();
        }

        if (presenter.isEmailEntryRequired()) {
            return getTrimmedText(emailInput);
        } else {
            return getTrimmedText(emailPageEmail);
        }
    }

    private boolean isInviteMode() {
        return signUpType == SIGNUP_TYPE_INVITE;
    }

    private boolean isSignUpMode() {
        return signUpType == SIGNUP_TYPE_EMAIL;
    }

    private static String getTrimmedText(EditText editText) {
        Editable text = editText.getText();
        // A null Editable becomes "", so callers always get a non-null string.
        return (text == null) ? "" : text.toString().trim();
    }

    private void showPage(int page) {
        // Page 1 names the trimmed address in its subtitle and clears any earlier code and error
        // state.
        if (page == 1) {
            String email = getTrimmedText(emailPageEmail);
            verifySubtitle.setText(getResources().getString(R.string.We_just_sent_a_verification_code_to_your_email, email));
            resetVerifyCodeInput();
        } else if (page == 2) {
            // The setText calls below fire the shared watcher, so the submit button is disabled
            // after them. Page 2 always opens with submit off until the next edit.
            emailGroup.setErrorEnabled(false);
            if(isInviteMode()){
                emailInput.setText(invitation.getEmail());
                firstNameInput.setText(invitation.getFirstName());
                lastNameInput.setText(invitation.getLastName());
            }else{
                emailInput.setText("");
                firstNameInput.setText("");
                lastNameInput.setText("");
            }
            passwordInput.setText("");
            passwordRules.setVisibility(View.GONE);
            submitButton.setEnabled(false);
        }

        pageFlipper.setDisplayedChild(page);
    }

    private void showTermsDialog() {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }

        // Hides the keyboard so the dialog is not covered.
        ToastUtils.hideKeyboard(activity);
        ScrollTracker.AlertBuilder builder = new ScrollTracker.AlertBuilder(activity);
        builder.setTitle(R.string.Terms_of_Service);
        builder.setMessage(R.string.By_creating_an_account_you_agree);
        builder.setNegativeButton(R.string.View_terms_policies, this);
        builder.setPositiveButton(getString(R.string.I_agree).toUpperCase(), this);
        // The tag "terms_of_service" is how both button callbacks recognize this dialog.
        super.showDialog(builder.build(), "terms_of_service");
    }


    @Override
    public void onClickNegative(ScrollTracker dlg) {
        super.onClickNegative(dlg);

        // Opens the terms page only when a URL is configured; otherwise the click does nothing
        // more.
        if ("terms_of_service".equals(dlg.getTag())) {
            URL url = AppEnvironment.getInstance().getTermsOfServiceUrl();
            if (url != null) {
                ToastUtils.openUrl(getActivity(), url);
            }
        }
    }

    @Override
    public void onClickPositive(ScrollTracker dlg) {
        super.onClickPositive(dlg);

        if ("terms_of_service".equals(dlg.getTag())) {

            String email = getEmailText();
            String password = getTrimmedText(passwordInput);
            String firstName = getTrimmedText(firstNameInput);
            String lastName = getTrimmedText(lastNameInput);
            String clientId = getString(R.string.moxo_client_id);
            // Invite mode submits with the token and no email. Email mode passes verificationCode,
            // which is null when the form was reached without the verify page.
            if(isInviteMode()){
                presenter.submitSignUpWithToken(password, firstName, lastName, clientId);
            }else{
                presenter.submitSignUp(email, verificationCode, firstName, lastName, password, clientId);
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // Only page 1 in the email-page flow is handled, by returning to page 0. Everything else
        // goes to the host's default back handling.
        if (!isInviteMode() && !presenter.isEmailEntryRequired() && pageFlipper.getDisplayedChild() == 1) {
            showPage(0);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showEmailInUseError() {
        // Stays shown until the email field is edited.
        emailGroup.setErrorEnabled(true);
        emailGroup.setError(getResources().getString(R.string.Email_is_already_in_use));
    }

    @Override
    public void showProgress() {
        FragmentActivity activity = getActivity();
        // Skipped when the fragment is detached, since the progress dialog needs an activity
        // context.
        if(activity != null) {
            MimeTypes.showProgress((Context) activity, (MXAlertDialog.Callback) null);
        }
    }

    @Override
    public void hideProgress() {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            MimeTypes.hideProgress((Context) activity, (MXAlertDialog.Callback) null);
        }
    }

    @Override
    public void signUp() {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        // Offers fingerprint login with the same email and trimmed password that were submitted.
        // Navigation waits for onFinished.
        BiometricLogin bioLogin = new BiometricLogin(activity);
        bioLogin.enableFingerprintLogin(getEmailText(), getTrimmedText(passwordInput), new BiometricLogin.LoginCallback(){
            @Override
            public void onCredentialsReady(String email, String password) {
            }

            @Override
            public void onFinished() {
                // Opens home, then a chat when the presenter holds a session token, and finally
                // closes this activity.
                ActivityRouter.openHomeWithData(activity, null, "signup");
                String sessionToken = presenter.getSessionToken();
                if(!TextUtils.isEmpty(sessionToken)) {
                    MEPClient.openChat(sessionToken, 0L, null);
                }
                activity.finish();
            }
        });
    }

    @Override
    public void showVerificationConfirmed() {
        verifyConfirmed.setVisibility(View.VISIBLE);
        // The 1500 ms delay keeps the confirmation visible before page 2. The toolbar is hidden
        // there, so the form has no back button.
        handler.postDelayed(() -> {
            toolbar.setVisibility(View.INVISIBLE);
            showPage(2);
        }, 1500);
        verifyCodeView.setEnabled(false);
        verifyResendButton.setEnabled(false);
    }

    @Override
    public void showVerifyError(int errorType) {
        // Code 100 means an incorrect code and 200 an expired one. Other codes show no message but
        // still mark the error state.
        verificationCode = null;

        if(errorType == 100){
            verifyError.setText(R.string.Incorrect_verification_code_Please_try_again);
            verifyError.setVisibility(View.VISIBLE);
        }else if(errorType == 200){
            verifyError.setText(R.string.Code_is_no_longer_valid_Please_request_a_new_code_to_continue);
            verifyError.setVisibility(View.VISIBLE);
        }
        // The error state makes the child-focus listener clear the input when the user taps a box
        // again.
        verifyCodeView.setErrorEnabled(true);
        verifyCodeView.setEnabled(true);
        verifyResendButton.setEnabled(true);
    }

    @Override
    public void resetVerifyCodeInput() {
        // Returns the verify page to its starting state, also used by showPage(1).
        verifyCodeView.clearCode();
        verifyCodeView.setEnabled(true);
        verifyCodeView.setErrorEnabled(false);
        verifyError.setVisibility(View.GONE);
        verifyConfirmed.setVisibility(View.GONE);
        verifyResendButton.setEnabled(true);
    }

    @Override
    public void showVerifyPage() {
        showPage(1);
    }

    @Override
    public void setPasswordRules(List<PasswordRule> passwordRules) {
        // The current password is not rechecked here, so the indicators catch up on the next text
        // change.
        passwordRulesAdapter.setItems(passwordRules);
        passwordRulesAdapter.notifyDataSetChanged();
    }

    /**
     * Email-mode arguments. onCreate accepts them only with a non-empty QR token.
     */
    public static Bundle createArgs(String qrToken) {
        return buildArgs(SIGNUP_TYPE_EMAIL, null, null, qrToken);
    }

    public static Bundle createInviteArgs(String signupToken, Attachment2 invitation, String qrToken) {
        return buildArgs(SIGNUP_TYPE_INVITE, signupToken, invitation, qrToken);
    }

    /**
     * Empty strings and a null invitation are left out. onCreate then reads null for them, which
     * can mark the arguments invalid.
     */
    private static Bundle buildArgs(int type, String data, Attachment2 invitation, String qrToken){
        Bundle args = new Bundle();
        args.putInt(ARG_SIGN_UP_TYPE, type);

        if (!TextUtils.isEmpty(data)) {
            args.putString(ARG_SIGN_UP_TOKEN, data);
        }

        if (invitation != null) {
            // Only the two ids are stored, and onCreate rebuilds the Attachment2 from them alone.
            args.putString(ARG_INVITATION_OBJECT_ID, invitation.getObjectId());
            args.putString(ARG_INVITATION_ITEM_ID, invitation.getId());
        }

        if (!TextUtils.isEmpty(qrToken)) {
            args.putString(ARG_QR_TOKEN, qrToken);
        }
        return args;
    }

}
