/*
 * Drives the email/password, SSO and biometric login screen: it reads an optional email and QR
 * token from its arguments, builds the SSO address, and hands credentials to a LoginPresenter that
 * answers through the LoginView callbacks. A typed login runs from the button or the keyboard Done
 * action through attemptLogin to presenter.login. Stored biometric credentials come back through
 * onCredentialsReady and go to either presenter.login or loginSso. On success, handleSsoLogin and
 * onFingerprintResult may enroll the credentials with BiometricLogin before onFinished opens the
 * home page and closes the activity. The shared ssoLoginPending flag tells these callbacks whether
 * the login is a replay of stored credentials.
 */
package com.belrazo.mepwl.login;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.framework.branding.BrandSettings;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.binder.ui.util.UIHelper;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.biometric.BiometricLogin;
import com.belrazo.mepwl.router.ActivityRouter;
import com.belrazo.mepwl.invitation.BusinessCardActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.password.ForgotPasswordActivity;
import com.belrazo.util.Log;

/**
 * A login screen that offers login via email/password.
 */
public class LoginFragment extends Fragment implements LoginView, View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher, BiometricLogin.LoginCallback {

    public static final String TAG = LoginFragment.class.getSimpleName();
    private static final String ARGUMENT_QR_TOKEN = "qr_token";
    private static final String ARGUMENT_EMAIL    = "email";
    /**
     * This is a preference key, not a fragment tag: it is set to true in handleSsoLogin and
     * whenever onFingerprintResult reports a failed check.
     */
    private static final String TAG_SSO_LOGIN     = "tag_sso_login";

    private LoginPresenter presenter;
    private TextInputEditText siteNameInput, emailInput, passwordInput;
    private Button loginButton;
    private TextView ssoLoginText, forgetPasswordText;
    private Group errorGroup;
    private TextView errorMsgText;
    private ImageView poweredByImage;
    /**
     * Holds either the fixed SSO address from resources or one built by buildSsoUrl. openSsoPage
     * falls back to it when given no URL, and an empty value hides the SSO link.
     */
    private String ssoLoginUrl;
    private ImageButton fingerprintButton;
    private BiometricLogin fingerprintHelper;
    /**
     * Set only by onCreate's caller path onCredentialsReady, when stored biometric credentials are
     * replayed. While true, a login error disables fingerprint login, and a successful login skips
     * enrollment and goes straight to the home page. openSsoPage, handleSsoLogin and
     * onFingerprintResult clear it, as does showLoginError.
     */
    private boolean ssoLoginPending;
    /**
     * This is the prefilled email from the arguments. When it is set, the email field is filled in
     * and locked, and no editor or text listeners are attached to it.
     */
    private String email;

    /**
     * Create new instance of Fragment.
     *
     * @param email      The hint email address
     * @param qrLoginId  The qr login id, if login with QR code
     * @return Fragment instance
     */
    public static LoginFragment newInstance(String email, String qrLoginId) {
        LoginFragment fragment = new LoginFragment();
        Bundle arguments = new Bundle();

        // Empty values are left out, so getString in onCreate returns null for them.
        if (!TextUtils.isEmpty(email)) {
            arguments.putString(ARGUMENT_EMAIL, email);
        }

        if (!TextUtils.isEmpty(qrLoginId)) {
            arguments.putString(ARGUMENT_QR_TOKEN, qrLoginId);
        }

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Check if SSO is enabled or not
     *
     * @return <code>true</code> to enable SSO login, otherwise disable SSO.
     */
    private static boolean isSsoEnabled() {
        return ConfigManager.getInstance().getBoolean(R.bool.enable_sso);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String qrToken = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            qrToken = arguments.getString(ARGUMENT_QR_TOKEN);
            email = arguments.getString(ARGUMENT_EMAIL);
        }

        String idpId = CoreManager.getInstance().getOrgContext().getSsoConfig().idpId;
        // With no identity provider id the fixed SSO address is used. Otherwise the address is
        // built on the current base URL, as base/sp/startSSO with type, target, idpid and orgid
        // query parameters.
        if (TextUtils.isEmpty(idpId)) {
            ssoLoginUrl = getString(R.string.moxo_sso_url);
        } else {
            ssoLoginUrl = buildSsoUrl(idpId).toString();
        }

        // The presenter is made once per fragment instance. It only gets the view in initViews and
        // loses it in onDestroyView, so it outlives re-creation of the view.
        presenter = new LoginPresenterImpl(qrToken);
        presenter.setBaseDomain(getString(R.string.moxo_base_domain));
        fingerprintHelper = new BiometricLogin(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Detaching stops presenter callbacks from reaching the view fields after the view is
            // gone.
            presenter.detachView();
        }
    }

    private void initViews(@NonNull View root) {
        Toolbar toolbar = root.findViewById(R.id.login_toolbar);
        UIHelper.showNavigationWord(toolbar, R.string.Back, Color.BLACK);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        errorMsgText = root.findViewById(R.id.text_error_msg);
        errorGroup = root.findViewById(R.id.group_error_msg);

        siteNameInput = root.findViewById(R.id.login_site_name);
        // The site name field drives the login button only when site names are enabled. Its
        // container is shown or hidden further down using the same flag.
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_site_name)) {
            siteNameInput.addTextChangedListener(this);
        }

        emailInput = root.findViewById(R.id.login_email);
        if (TextUtils.isEmpty(email)) {
            emailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            emailInput.setOnEditorActionListener(this);
            emailInput.addTextChangedListener(this);
        } else {
            emailInput.setText(email);
            emailInput.setEnabled(false);
        }

        passwordInput = root.findViewById(R.id.login_password);
        passwordInput.addTextChangedListener(this);
        // Done on the password field starts attemptLogin through onEditorAction. Next on the email
        // field only moves focus, because onEditorAction acts on Done alone.
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(this);

        forgetPasswordText = root.findViewById(R.id.text_forget_password);
        forgetPasswordText.setOnClickListener(this);

        ssoLoginText = root.findViewById(R.id.sso_login);
        ssoLoginText.setOnClickListener(this);
        // The SSO link shows only when config enables SSO and an SSO address exists.
        ssoLoginText.setVisibility(isSsoEnabled() && !TextUtils.isEmpty(ssoLoginUrl) ?
                View.VISIBLE : View.GONE);

        poweredByImage = root.findViewById(R.id.powered_by_belrazo);
        poweredByImage.setVisibility(BrandSettings.getInstance().isWhiteLabel() ?
                View.GONE : View.VISIBLE);

        loginButton = root.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        root.findViewById(R.id.input_site_name).setVisibility(
                ConfigManager.getInstance().getBoolean(R.bool.enable_site_name) ? View.VISIBLE : View.GONE);

        fingerprintButton = root.findViewById(R.id.login_fingerprint);
        fingerprintButton.setOnClickListener(this);
        // This is checked again in every onResume, so a change while the screen was paused is
        // picked up.
        updateFingerprintVisibility();

        if (presenter != null) {
            // The presenter is attached only after every view field is bound, so its callbacks
            // find them set.
            presenter.attachView(this);
        }

        TextView versionText = root.findViewById(R.id.tv_version);
        versionText.setText(String.format("%s (%s)", "6.9.1", 20022012));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFingerprintVisibility();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
        }
        // Returning false lets the default IME action still run, for example Next moving focus
        // from the email field to the password field.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                attemptLogin();
                break;
            case R.id.text_forget_password:
                openForgotPassword();
                break;
            case R.id.sso_login:
                openSsoPage(null);
                break;
            // Starts a biometric check; the results come back through the LoginCallback methods on
            // this fragment.
            case R.id.login_fingerprint:
                if (fingerprintHelper != null) {
                    fingerprintHelper.login(getActivity(), this);
                }
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // All watched fields share this check. The button is enabled only when email and password
        // are non-empty and, with site names on, the trimmed site name is also non-empty. For
        // example, password "a" with an empty email keeps it disabled; a locked prefilled email
        // always counts as non-empty.
        if (TextUtils.isEmpty(emailInput.getText()) || TextUtils.isEmpty(passwordInput.getText()) ||
                (ConfigManager.getInstance().getBoolean(R.bool.enable_site_name) &&
                        TextUtils.isEmpty(siteNameInput.getText().toString().trim()))) {
            if (loginButton.isEnabled()) {
                loginButton.setEnabled(false);
            }
        } else {
            if (!loginButton.isEnabled()) {
                loginButton.setEnabled(true);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Resolve the base domain from the site name input and store it.
     *
     * @return base domain, or null if site name is disabled
     */
    @Nullable
    private String resolveSiteDomain() {
        String baseDomain = null;
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_site_name)) {
            baseDomain = siteNameInput.getText().toString();
            if (!TextUtils.isEmpty(baseDomain)) {
                baseDomain = baseDomain.trim();
            }

            // Blank input falls back to the configured base domain. A bare name that isFullDomain
            // rejects, such as "acme", gets the fixed host suffix and becomes
            // "acme.sitehost.example". A full domain is kept as typed.
            if (TextUtils.isEmpty(baseDomain)) {
                baseDomain = getString(R.string.moxo_base_domain);
            } else if (!MimeTypes.isFullDomain(baseDomain)) {
                baseDomain = String.format("%s.sitehost.example", baseDomain);
            }

            // Saved so that later SSO logins and stored-credential logins reuse the same domain.
            PrefUtils.put(getContext(), "key_pref_app_base_domain", baseDomain);
        }
        // Returns null when site names are off; the domain given to setBaseDomain in onCreate
        // covers that case.
        return baseDomain;
    }

    /**
     * Attempt to log in using email/password with perform login
     * authentications.
     */
    private void attemptLogin() {

        // The lambda passed in calls attemptLogin again. Whenever ensureAccess invokes it, the
        // whole attempt restarts from the top. A false result stops this call here.
        if (!MimeTypes.ensureAccess(getContext(), () -> {
            attemptLogin();
        })) {
            return;
        }

        MimeTypes.hideKeyboard(getActivity(), getView());

        // Store values at the time of the login attempt.
        String email = emailInput.getText().toString();
        if (!TextUtils.isEmpty(email)) {
            email = email.replaceAll(" ", "");
        }

        // Check for a valid email address.
        if (!InputValidator.isValidEmail(email)) {
            // 1234 matches no case in showLoginError, so the incorrect email or password text is
            // shown.
            showLoginError(1234);
            return;
        }

        String baseDomain = resolveSiteDomain();
        String password = passwordInput.getText().toString();
        String appId = getString(R.string.moxo_client_id);

        if (presenter != null) {
            // Both flags mark the login as interactive and shown on the UI.
            presenter.login(baseDomain, email, password, appId, true, true);
        }
    }

    private void performSsoLogin(String userId, String token) {
        if (presenter != null) {
            // Reads the domain saved by resolveSiteDomain, or an empty string if none was ever
            // saved, for example with site names off.
            String baseDomain = (String) PrefUtils.get(getContext(),
                    "key_pref_app_base_domain", "");
            presenter.loginSso(baseDomain, userId, token, true);
        }
    }

    private Uri buildSsoUrl(@NonNull String id) {
        String orgId = CoreManager.getInstance().getOrgContext().getOrganization().getOrgId();

        Uri baseUrl = Uri.parse(AppEnvironment.getInstance().getBaseUrl());
        Uri.Builder builder = baseUrl.buildUpon();
        builder.appendPath("sp")
                .appendPath("startSSO")
                .appendQueryParameter("type", "android")
                .appendQueryParameter("target", "moxo://?action=login")
                .appendQueryParameter("idpid", id)
                .appendQueryParameter("orgid", orgId);
        return builder.build();
    }

    private void openForgotPassword() {
        ForgotPasswordActivity.start(getActivity());
    }

    /**
     * Display login progress dialog
     */
    @Override
    public void showProgress() {
        ProgressDialogs.show(getActivity(), null, false);
    }

    /**
     * Hide login progress dialog
     */
    @Override
    public void hideProgress() {
        ProgressDialogs.hide();
    }

    @Override
    public void showError(String str) {

    }

    private void openSsoPage(String url) {
        // Leaving for the SSO page ends any replay of stored credentials, so later results count
        // as a fresh login.
        ssoLoginPending = false;

        Uri uri;
        if (TextUtils.isEmpty(url)) {
            uri = Uri.parse(ssoLoginUrl);
        } else {
            uri = Uri.parse(url);
        }

        final Activity activity = getActivity();
        // Only an OnBoardingActivity host opens the page; any other host ignores the request.
        if (activity instanceof OnBoardingActivity) {
            ((OnBoardingActivity) activity).openSsoLoginUrl(uri);
        }
    }

    private void openChatPage() {
        Activity activity = getActivity();
        if (activity == null) return;

        // The home page opens first. A business card, which takes precedence over a join id, or
        // the joined chat is started on top of it, and then the login activity finishes.
        ActivityRouter.openHome(activity);

        Relation businessCard = presenter.getBusinessCard();
        String joinId = presenter.getJoinId();
        if (businessCard != null) {
            activity.startActivity(BusinessCardActivity.createConnectedIntent(activity, businessCard));
        } else if (!TextUtils.isEmpty(joinId)) {
            MEPClient.openChat(joinId, 0L, null);
        }

        getActivity().finish();
    }

    /**
     * Show login error message
     *
     * @param errorCode The error code
     */
    @Override
    public void showLoginError(int errorCode) {
        Log.d(TAG, "showLoginError(), errorCode={}", errorCode);

        // A failed replay of stored credentials clears the flag and turns fingerprint login off
        // through the helper.
        if (ssoLoginPending) {
            ssoLoginPending = false;
            if (fingerprintHelper != null) {
                fingerprintHelper.disableFingerprintLogin();
            }
        }

        if (errorGroup.getVisibility() != View.VISIBLE) {
            errorGroup.setVisibility(View.VISIBLE);
        }

        // Known server codes map to specific messages. Any other code, including the local 1234,
        // shows the incorrect email or password text.
        if (errorCode == 3000) {
            errorMsgText.setText(getResources().getString(R.string.Incorrect_site_name));
        } else if (errorCode == 2010) {
            errorMsgText.setText(getResources().getString(R.string.Msg_org_expired));
        } else if (errorCode == 2080) {
            errorMsgText.setText(getString(R.string.The_account_has_been_locked_please_try_again_later));
        } else if (errorCode == 2083) {
            errorMsgText.setText(getResources().getString(R.string.invalid_account_type_for_this_app_please_contact_your_administrator));
        } else if (errorCode == 2000) {
            errorMsgText.setText(getResources().getString(R.string.The_account_associated_with_this_email_address_is_no_longer_active));
        } else if (errorCode == 403) {
            errorMsgText.setText(getString(R.string.Access_denied));
        } else {
            errorMsgText.setText(getResources().getString(R.string.Incorrect_Email_Or_Password));
        }
    }

    @Override
    public void handleSsoLogin(String userId, String token) {
        // Records that an SSO login took place.
        PrefUtils.put(getContext(), TAG_SSO_LOGIN, true);

        // A fresh login with a user id is enrolled for biometric login, with this fragment as the
        // callback. A replay, or a login with no user id, goes straight to onFinished.
        if (!ssoLoginPending && !TextUtils.isEmpty(userId)) {
            fingerprintHelper.enableFingerprintLogin(userId, token, this);
        } else {
            ssoLoginPending = false;
            onFinished();
        }
    }

    @Override
    public void onRetryLogin(String userId, String token) {
        if (fingerprintHelper != null) {
            // Stored credentials are switched off and the button is refreshed before the same user
            // id and token are sent again through loginSso.
            fingerprintHelper.disableFingerprintLogin();
        }

        updateFingerprintVisibility();
        performSsoLogin(userId, token);
    }

    @Override
    public void onCredentialsReady(String userId, String token) {
        // The flag is set before any login call, so the error and success callbacks see that this
        // is a replay.
        ssoLoginPending = true;

        if (presenter != null) {
            // These two fixed ids mark stored SSO credentials and go through loginSso. Any other
            // id is sent as an email, with the token used as the password.
            if ("hybrid_sso_login_user_id".equals(userId) ||
                    "pure_sso_login_user_id".equals(userId)) {
                performSsoLogin(userId, token);
            } else {
                final String baseDomain = (String) PrefUtils.get(getContext(),
                        "key_pref_app_base_domain", "");
                final String appId = getString(R.string.moxo_client_id);

                presenter.login(baseDomain, userId, token, appId, true, true);
            }
        }
    }

    @Override
    public void onFingerprintResult(boolean authed) {
        if (!authed) {
            // A failed check also sets the SSO login preference.
            PrefUtils.put(getContext(), TAG_SSO_LOGIN, true);
        }

        // A replay, a failed check or a missing view goes straight on. Only a fresh, successful
        // login whose view still exists may enroll credentials.
        if (emailInput == null || ssoLoginPending || !authed) {
            if (ssoLoginPending) {
                ssoLoginPending = false;
            }
            onFinished();
            return;
        }

        String email = emailInput.getText().toString();
        if (!TextUtils.isEmpty(email)) {
            // The email and password as typed are stored for later biometric login; with no email
            // the screen moves on without enrolling.
            final String password = passwordInput.getText().toString();
            final BiometricLogin.LoginCallback callback = LoginFragment.this;
            fingerprintHelper.enableFingerprintLogin(email, password, callback);
        } else {
            onFinished();
        }
    }

    @Override
    public void onFinished() {
        openChatPage();
    }

    @Override
    public void openSsoLogin() {
        String ssoUrl = (String) PrefUtils.get(getContext(), "key_sso_login_url", "");
        openSsoPage(ssoUrl);
    }

    private void updateFingerprintVisibility() {
        // The button shows only when the helper exists and reports the feature available.
        fingerprintButton.setVisibility((fingerprintHelper != null &&
                fingerprintHelper.isFeatureAvailable()) ? View.VISIBLE : View.GONE);
    }
}
