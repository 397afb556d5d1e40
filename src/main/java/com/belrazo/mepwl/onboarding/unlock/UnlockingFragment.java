package com.belrazo.mepwl.onboarding.unlock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.common.config.ConfigManager;
import com.belrazo.binder.common.theme.ThemeManager;
import com.belrazo.binder.service.AccountApi;
import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.model.entity.SsoOptions;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.branding.widget.BrandingMaterialButton;
import com.belrazo.binder.ui.branding.widget.BrandingOutlinedButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.core.NetworkManager;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.helper.InviteLinkHandler;
import com.belrazo.mepsdk.helper.SnackbarUtils;
import com.belrazo.mepsdk.helper.SsoOptionsParser;
import com.belrazo.mepsdk.internal.QRScanActivity;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.biometric.BiometricLogin;
import com.belrazo.mepwl.contactus.ContactUsActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.onboarding.OnBoardingHelper;
import com.belrazo.util.Log;

/**
 * Pre-login screen offering email login, sign-up, SSO, fingerprint and QR code entry points.
 */
public class UnlockingFragment extends Fragment implements InvitationView, View.OnClickListener,
        BiometricLogin.LoginCallback {

    private static final int REQUEST_CODE_SCAN = 1001;

    private BrandingTextView scanText;
    private BrandingImageView scanIcon;
    private UnlockingPresenter presenter;
    private BrandingMaterialButton sharedSsoButton;
    private BrandingMaterialButton clientSsoButton;
    private BrandingOutlinedButton employeeSsoButton;
    private BrandingMaterialButton signUpButton;
    private BrandingOutlinedButton loginButton;
    private View scanGroup;
    private BrandingImageButton fingerprintButton;
    private View contactUsGroup;
    private BrandingOutlinedButton contactUsButton;

    private Group emailLoginGroup;
    private Group oneSsoLoginGroup;
    private Group twoSsoLoginGroup;

    private TextView topText;
    private TextView bottomText;

    // helpers
    private PermissionHelper permissionHelper;
    private NetworkManager networkManager;
    private AccountApi ssoOptionsFetcher;
    private BiometricLogin fingerprintHelper;

    // whether retrieve SSO options has succeed
    private boolean ssoOptionsLoaded = false;

    // saved SSO options
    private static SsoOptions ssoOptions = new SsoOptions();

    // sso option type (email sign up/login, one SSO, two SSO and so on)
    private int ssoOptionType = 0;

    // whether the current login was started with credentials from the fingerprint helper
    private boolean ssoInProgress = false;

    // whether valid SSO options are available, fetched from server or stored locally
    private boolean hasRetrievedSsoOptions = false;

    // set org_id to make new SSO request
    private static String orgId = null;

    /**
     * Determine whether to trigger fingerprint login automatically, as requested by the
     * fragment arguments.
     *
     * @return true if should trigger fingerprint login.
     */
    private boolean shouldHandleFingerprint() {
        // The argument alone is not enough. The helper must also be able to authenticate right
        // now.
        boolean arg = getArguments() != null && getArguments().getBoolean("key_handle_fingerprint", false);
        return arg && fingerprintHelper != null && fingerprintHelper.isFingerprintEnabledForUser();
    }

    /**
     * Determine whether show fingerprint button or not.
     */
    private boolean canUseFingerprint() {
        // Only types 3 and 4, which show an SSO group, can show the fingerprint button.
        return (ssoOptionType == 3
                || ssoOptionType == 4)
                && fingerprintHelper != null
                && fingerprintHelper.isFingerprintEnabledForUser();
    }

    /**
     * Check whether SSO options have been retrieved. Shows a retry dialog when
     * {@link R.bool#enable_sso} is enabled but the options are missing.
     *
     * @return true if the retry dialog was shown and the caller should stop,
     *         otherwise return false
     */
    private boolean checkSsoOptions() {
        // if SSO enabled and SSO options is not retrieved, show retry dialog
        if (isSsoEnabled() && !hasRetrievedSsoOptions) {
            showRetryDialog();
            return true;
        }

        Log.w("OnBoarding", "checkSsoOptions: error!");
        return false;
    }

    /**
     * Open Contact Us Page if the option is not email and website!
     */
    private void openContactUs() {
        String option = getString(R.string.contact_us_option);

        if (!TextUtils.isEmpty(option)) {
            // email addresses and web links are opened through the link handler
            if (InputValidator.isValidEmail(option) || InputValidator.isValidUrl(option)) {
                // The configured email address or URL is passed as the link's URL. Without a
                // registered link handler, tapping does nothing.
                QuickLinkData data = new QuickLinkData();
                data.setName("default");
                data.setType(1);
                data.setUrl(option);

                MepClient.LinkHandler linker = MepClient.getLinkHandler();
                if (linker != null) {
                    linker.onLinkClicked(null, null, data, null);
                }
            } else {
                // Request code 100 is matched in onActivityResult to show the message-sent
                // snackbar.
                startActivityForResult(ContactUsActivity.createIntent(getActivity()), 100);
            }
        }
    }

    /**
     * Apply custom login background image.
     *
     * @param anchor the anchor view
     */
    private void applyCustomBackground(View anchor) {
        // getIdentifier returns 0 when the app ships no drawable with this name. In that case the
        // default logo and texts stay.
        int resId = getResources().getIdentifier("pre_login_bg_image", "drawable", getContext().getPackageName());
        if (resId != 0) {
            // Phones are locked to portrait while the custom background is shown.
            if (MimeTypes.isPhoneDevice(getContext()) && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            Log.i("OnBoarding", "use customer image for background");
            ImageView imageView = (ImageView) anchor.findViewById(R.id.pro_login_bg);
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);

            // hide logo image view
            anchor.findViewById(R.id.img_logo).setVisibility(View.GONE);
            // Null checks cover layouts without these text views.
            if (topText != null) {
                topText.setVisibility(View.INVISIBLE);
            }
            if (bottomText != null) {
                bottomText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Determine whether SSO is enabled or not.
     *
     * @return true if SSO feature enabled; otherwise return false.
     */
    private static boolean isSsoEnabled() {
        return ConfigManager.getInstance().getBoolean(R.bool.enable_sso);
    }

    /**
     * Use SSO options to determine SSO type.
     */
    private void readLocalSsoOptions() {
        Context context = AppEnvironment.getAppContext();
        // get idps valid state
        boolean validState = (boolean) PrefUtils.get(context, "idps_valid", false);
        // get json format SSO options
        String pos = (String) PrefUtils.get(context, "moxo_idps", "");
        // parse SSO options
        ssoOptions = SsoOptionsParser.parseSsoOptions(pos);
        // get &set SSO option type
        ssoOptionType = OnBoardingHelper.getProfileType(ssoOptions, validState);
        // Mirrors the stored validity flag. If the last fetch failed, checkSsoOptions shows the
        // retry dialog until a later fetch succeeds in this instance.
        hasRetrievedSsoOptions = validState;

        Object[] objects = new Object[]{
                ssoOptions, ssoOptionType,
                hasRetrievedSsoOptions
        };
        Log.d("OnBoarding", "readLocalSsoOptions(), option={}, type={}, mHasRetrievedSSOOption={}", objects);
    }

    /**
     * Customize fingerprint button color style.
     */
    private void applyFingerprintButtonStyle() {
        String buttonStyle = getString(R.string.pre_login_button_style);

        if (!TextUtils.isEmpty(buttonStyle) && fingerprintButton != null) {
            if (TextUtils.equals("white", buttonStyle)) {
                fingerprintButton.setCustomEnableColor(Color.WHITE);
            } else if (TextUtils.equals("black", buttonStyle)) {
                fingerprintButton.setCustomEnableColor(Color.BLACK);
            }
        }
    }

    /**
     * Customize scan button color style.
     */
    private void applyScanStyle() {
        String buttonStyle = getString(R.string.pre_login_button_style);

        if (!TextUtils.isEmpty(buttonStyle) && scanIcon != null) {
            if (TextUtils.equals("white", buttonStyle)) {
                scanIcon.setCustomEnableColor(Color.WHITE);
                scanText.setTextColor(Color.WHITE);
            } else if (TextUtils.equals("black", buttonStyle)) {
                scanIcon.setCustomEnableColor(Color.BLACK);
                scanText.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Go to login page.
     */
    private void goToLogin() {
        if (checkSsoOptions()) {
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = OnBoardingActivity.loginIntent(activity, null, null);
            activity.startActivity(intent);
        }
    }

    /**
     * Customize sign up buttons visibility and behavior.
     */
    private void updateSignUpViews(boolean async) {
        Object[] objects = new Object[]{ssoOptions};
        Log.d("OnBoarding", "updateSignUpViews: ssoOption -> {}", objects);

        // when sign up enabled and sso options is empty, display sign up button
        boolean canSignUp = OnBoardingHelper.isSelfSignUpEnabled(getContext()) && TextUtils.isEmpty(ssoOptions.primaryIdpId);
        if (canSignUp) {
            // users can tap this button to sign up a MEP account
            signUpButton.setVisibility(View.VISIBLE);
            signUpButton.setOnClickListener(view -> {
                String rm = OnBoardingHelper.getDefaultRm(getContext());
                // A missing sign-up URL shows the retry dialog instead of opening an empty sign-up
                // page.
                if (TextUtils.isEmpty(rm)) {
                    showRetryDialog();
                    return;
                }

                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = OnBoardingActivity.signupIntent(activity, rm);
                    activity.startActivity(intent);
                }
            });
        } else {
            // if sign up is disabled, hide the button!
            signUpButton.setVisibility(View.GONE);
        }

        // login button is filled when sign up is hidden, outlined otherwise
        if (!canSignUp) {
            loginButton.setOutlineEnabled(false);
            styleMaterialButton(loginButton);
        } else {
            loginButton.setOutlineEnabled(true);
            styleOutlinedButton(loginButton);
        }

        // show sign up with QR code
        if (OnBoardingHelper.isScanRmEnabled(getContext()) && TextUtils.isEmpty(ssoOptions.primaryIdpId)) {
            scanGroup.setVisibility(View.VISIBLE);
            scanGroup.setOnClickListener(view -> requestCameraScan());
        } else {
            scanGroup.setVisibility(View.GONE);
        }

        // display contact us when sign up disabled
        boolean showContactUs = !canSignUp && !TextUtils.isEmpty(getString(R.string.contact_us_option));
        contactUsGroup.setVisibility(showContactUs ? View.VISIBLE : View.GONE);

        // Only onOrgIdUpdated passes true, reapplying brand colors after the org changes.
        if (async) {
            applyButtonStyle();
        }
    }

    /**
     * ask for camera permission and start QRScanActivity.
     */
    private void requestCameraScan() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The callback starts the scanner. Its result arrives in onActivityResult under
        // REQUEST_CODE_SCAN.
        permissionHelper.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1001,
            result -> startActivityForResult(new Intent(activity, QRScanActivity.class), REQUEST_CODE_SCAN));
    }

    /**
     * Customize button color by style.
     */
    private void applyButtonStyle() {
        String buttonStyle = getString(R.string.pre_login_button_style);

        // White and black styles keep the fixed colors set by the style methods. Any other value,
        // including an empty string, gets brand colors.
        if (!buttonStyle.equals("white") && !buttonStyle.equals("black")) {
            if (clientSsoButton != null) {
                clientSsoButton.applyBrandingColor();
            }

            if (employeeSsoButton != null) {
                employeeSsoButton.applyBrandingColor();
            }

            if (signUpButton != null) {
                signUpButton.applyBrandingColor();
            }

            if (loginButton != null) {
                loginButton.applyBrandingColor();
            }

            if (sharedSsoButton != null) {
                sharedSsoButton.applyBrandingColor();
            }

            if (contactUsButton != null) {
                contactUsButton.applyBrandingColor();
            }

            if (scanText != null) {
                scanText.setTextColor(ThemeManager.getInstance().getBrandColor());
            }
            if (scanIcon != null) {
                scanIcon.applyBrandingColor();
            }
        }
    }

    /**
     * Show SSO Login Group by sso option type!
     *
     * @param ssoOptionType
     *         SSO Option type.
     */
    private void showSsoGroup(int ssoOptionType) {

        // Types 2 and 4 share the two-SSO layout and type 3 uses the one-SSO layout. Any other
        // value, including the initial 0, falls back to email login. Exactly one group is left
        // visible.
        switch (ssoOptionType) {
            case 2:
            case 4:
                twoSsoLoginGroup.setVisibility(View.VISIBLE);
                emailLoginGroup.setVisibility(View.GONE);
                oneSsoLoginGroup.setVisibility(View.GONE);
                break;
            case 3:
                oneSsoLoginGroup.setVisibility(View.VISIBLE);
                emailLoginGroup.setVisibility(View.GONE);
                twoSsoLoginGroup.setVisibility(View.GONE);
                break;
            default:
                emailLoginGroup.setVisibility(View.VISIBLE);
                oneSsoLoginGroup.setVisibility(View.GONE);
                twoSsoLoginGroup.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Update fingerprint button visibility
     */
    private void updateFingerprintButton() {
        fingerprintButton.setVisibility(
                canUseFingerprint() ? View.VISIBLE : View.GONE);
        applyFingerprintButtonStyle();
    }

    /**
     * Build the Uri that starts SSO login.
     */
    private Uri buildSsoUri(String idpId) {
        Uri.Builder builder = Uri.parse(AppEnvironment.getServerConfig().getBaseUrl()).buildUpon();
        builder.appendPath("sp").appendPath("startSSO");
        builder.appendQueryParameter("type", "android");
        builder.appendQueryParameter("target", "moxo://?action=login");
        builder.appendQueryParameter("idpid", idpId);
        builder.appendQueryParameter("orgid", orgId);
        return builder.build();
    }

    /**
     * Show retry dialog!
     */
    private void showRetryDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.Something_went_wrong);
        builder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * Start sso login process with the given idp id, or with the given login url when no idp id
     * is set.
     *
     * @param idpId
     *         SSO option idpId. can be null or empty.
     * @param url
     *         SSO login url. can be null or empty.
     */
    private void startSso(String idpId, String url) {
        if (checkSsoOptions()) {
            return;
        }

        // Cleared so a login started from an SSO button counts as a manual login. handleSsoLogin
        // then offers to save the resulting cookie for fingerprint login instead of finishing at
        // once.
        ssoInProgress = false;
        Uri uri;

        // The url is used only when idpId is empty and url is not. Otherwise the URI is built from
        // idpId, even if idpId is empty too.
        if (TextUtils.isEmpty(idpId) && !TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        } else {
            uri = buildSsoUri(idpId);
        }

        Log.d("OnBoarding", "sso uri = " + uri.toString());
        FragmentActivity activity = getActivity();
        // Only an OnBoardingActivity host can start SSO. Under any other host the URI is built and
        // logged but not opened.
        if (activity instanceof OnBoardingActivity) {
            ((OnBoardingActivity) activity).openSsoLoginUrl(uri);
        }
    }

    /**
     * Log in through the presenter with the given idp id and user name.
     *
     * @param idpId
     *         idp id returned by server.
     * @param username
     *         username he/she input.
     */
    private void loginWithIdp(String idpId, String username) {
        if (presenter != null) {
            // Falls back to an empty domain when none is stored.
            String baseDomain = (String) PrefUtils.get(getContext(), "key_pref_app_base_domain", "");
            presenter.ssoLogin(baseDomain, idpId, username, true);
        }
    }

    //-------------------------------------------------------------------------
    // InvitationView
    //-------------------------------------------------------------------------
    @Override
    public void showProgress() {
        ProgressDialogs.show(getActivity(), null, false);
    }

    @Override
    public void hideProgress() {
        ProgressDialogs.dismiss();
    }

    @Override
    public void openSsoLogin() {
        String url = (String) PrefUtils.get(getContext(), "key_sso_login_url", "");
        startSso(null, url);
    }

    @Override
    public void showLoginError(int status) {
        // Stored credentials are dropped only when the failed login was started from them. A
        // failed manual login leaves them in place.
        if (ssoInProgress && fingerprintHelper != null) {
            fingerprintHelper.disableFingerprintLogin();
        }
    }

    @Override
    public void showError(String error) {
        // do nothing for now
    }

    @Override
    public void handleSsoLogin(String cookieValue, String type) {
        // The flag is written before either branch, so it is set whether or not credentials get
        // saved.
        PrefUtils.put(getContext(), "tag_sso_login", true);

        // Credentials are saved only for a manual SSO login that returned a cookie while
        // fingerprint login is usable. enableFingerprintLogin reports back through
        // onFingerprintResult, which finishes the screen. Every other case, including a login
        // started from stored credentials, finishes here.
        if (!ssoInProgress && !TextUtils.isEmpty(cookieValue) && canUseFingerprint()) {
            fingerprintHelper.enableFingerprintLogin(cookieValue, type, this);
        } else {
            ssoInProgress = false;
            onFinished();
        }
    }

    @Override
    public void onFinished() {
        MEPClient.showMEPWindow(getContext());
        getActivity().finish();
    }

    //-------------------------------------------------------------------------
    // LoginCallback
    //-------------------------------------------------------------------------
    @Override
    public void onFingerprintResult(boolean success) {
        // Whether saving succeeded or not, the main window opens next.
        if (!success) {
            PrefUtils.put(getContext(), "tag_sso_login", true);
        }

        ssoInProgress = false;
        onFinished();
    }

    @Override
    public void onCredentialsReady(String idpId, String username) {
        // Set before logging in so that showLoginError and handleSsoLogin can tell this login
        // came from stored fingerprint credentials.
        ssoInProgress = true;

        // handle for SSO options: Pure SSO/Hybrid SSO
        if ("pure_sso_login_user_id".equals(idpId)
                || "hybrid_sso_login_user_id".equals(idpId)) {
            loginWithIdp(idpId, username);
            return;
        }

        String baseDomain = (String) PrefUtils.get(getContext(), "key_pref_app_base_domain", "");
        presenter.login(baseDomain, idpId, username, getString(R.string.moxo_client_id),
                true, true);
    }

    @Override
    public void onRetryLogin(String idpId, String username) {
        // Stored credentials are cleared before the button's visibility is refreshed and the login
        // is retried with the given id.
        if (fingerprintHelper != null) {
            fingerprintHelper.disableFingerprintLogin();
        }

        updateFingerprintButton();

        loginWithIdp(idpId, username);
    }

    @Override
    public void onOrgIdUpdated(String orgId) {
        // set orgId
        UnlockingFragment.orgId = orgId;

        // when site name is not enabled
        if (!ConfigManager.getInstance().getBoolean(R.bool.enable_site_name)) {
            OnBoardingHelper.clearSiteName(getContext());
            OnBoardingHelper.resetSsoEndpoint(getContext());
        }

        // when orgId updated, update signup views and set button color style
        updateSignUpViews(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // When offline, fetching waits for networkCallback, which runs the same requests once
        // connected and then unregisters itself.
        if (networkManager.isConnected()) {
            if (isSsoEnabled()) {
                Log.d("OnBoarding", "onStart, network connected, retrieve sso options...");
                ssoOptionsFetcher.retrieveSsoOptions(ssoOptionsCallback);
            }

            // fetch the valid SSO org info
            presenter.fetchOrgInfo();
        } else {
            networkManager.addListener(networkCallback);
        }

        updateFingerprintButton();

        if (shouldHandleFingerprint() && fingerprintHelper != null) {
            fingerprintHelper.login(getActivity(), this);
            if (getArguments() != null) {
                // Cleared after the first prompt so a later onStart, such as returning from
                // another activity, does not prompt again.
                getArguments().putBoolean("key_handle_fingerprint", false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (fingerprintHelper != null) {
            // Stops a pending fingerprint prompt whenever the screen leaves the foreground.
            fingerprintHelper.cancelAuthentication();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are only logged, so a cancelled scan opens nothing.
        if (resultCode != Activity.RESULT_OK) {
            Object[] objects = new Object[]{requestCode, resultCode};
            Log.d("OnBoarding", "Activity request[{}] receive failure result[{}]", objects);
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 100) {
            SnackbarUtils.showSnackbar(super.getView(), R.string.Message_sent, -1);
        } else if (requestCode == REQUEST_CODE_SCAN) {
            String result = data.getStringExtra("result");
            Object[] objects = new Object[]{result};
            Log.d("OnBoarding", "scan result: {}", objects);
            // Start invite link.
            Uri groupUri = Uri.parse(result);
            // The scanned text is opened as a group join link.
            InviteLinkHandler.openGroupJoinLink(activity, groupUri);
        }
    }

    //-------------------------------------------------------------------------
    // Views.OnClickListener
    //-------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.btn_login == id) {
            goToLogin();
        } else if (R.id.btn_shared_sso_login == id) {
            startSso(ssoOptions.primaryIdpId, null);
        } else if (R.id.btn_client_sso_login == id) {
            startSso(ssoOptions.primaryIdpId, null);
        } else if (R.id.btn_employee_sso_login == id) {
            // For type 2 the employee button opens the email login page rather than starting SSO
            // with employeeIdpId.
            if (ssoOptionType == 2) {
                goToLogin();
            } else {
                startSso(ssoOptions.employeeIdpId, null);
            }
        } else if (R.id.btn_login_fingerprint == id && fingerprintHelper != null) {
            fingerprintHelper.login(getActivity(), this);
        } else if (R.id.btn_contact_us == id) {
            openContactUs();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new SsoPresenter();
        presenter.setBaseDomain(getString(R.string.moxo_base_domain));

        networkManager = NetworkManager.getInstance();
        ssoOptionsFetcher = new AccountApiImpl();
        // initialize fingerprint helper
        fingerprintHelper = new BiometricLogin(getActivity());

        permissionHelper = PermissionHelper.create(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_unlocking, container, false);

        // Paired with cleanup in onDestroyView, so each new view attaches the presenter again.
        presenter.attachView(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener in case the network never reconnected while this fragment lived.
        networkManager.removeListener(networkCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View anchor, Bundle savedInstanceState) {
        super.onViewCreated(anchor, savedInstanceState);

        topText = (TextView) anchor.findViewById(R.id.textView3);
        bottomText = (TextView) anchor.findViewById(R.id.textView4);

        // apply customized background
        applyCustomBackground(anchor);

        signUpButton = (BrandingMaterialButton) anchor.findViewById(R.id.unlocking_signup);
        styleMaterialButton(signUpButton);

        loginButton = (BrandingOutlinedButton) anchor.findViewById(R.id.btn_login);
        styleOutlinedButton(loginButton);
        loginButton.setOnClickListener(this);
        loginButton.setTextColor(ThemeManager.getInstance().getBrandColor());

        emailLoginGroup = (Group) anchor.findViewById(R.id.email_login_group);
        oneSsoLoginGroup = (Group) anchor.findViewById(R.id.one_sso_login_group);
        twoSsoLoginGroup = (Group) anchor.findViewById(R.id.two_sso_login_group);

        View logoImg = anchor.findViewById(R.id.img_logo);
        logoImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                com.belrazo.mepsdk.support.LogoActions.onLongPress(getActivity());
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        sharedSsoButton = (BrandingMaterialButton) anchor.findViewById(R.id.btn_shared_sso_login);
        styleMaterialButton(sharedSsoButton);
        sharedSsoButton.setOnClickListener(this);
        clientSsoButton = (BrandingMaterialButton) anchor.findViewById(R.id.btn_client_sso_login);
        styleMaterialButton(clientSsoButton);
        clientSsoButton.setOnClickListener(this);
        employeeSsoButton = (BrandingOutlinedButton) anchor.findViewById(R.id.btn_employee_sso_login);
        styleOutlinedButton(employeeSsoButton);
        employeeSsoButton.setOnClickListener(this);
        scanGroup = anchor.findViewById(R.id.unlocking_scan_group);
        fingerprintButton = (BrandingImageButton) anchor.findViewById(R.id.btn_login_fingerprint);
        fingerprintButton.setOnClickListener(this);
        contactUsButton = (BrandingOutlinedButton) anchor.findViewById(R.id.btn_contact_us);
        contactUsButton.setOnClickListener(this);
        styleOutlinedButton(contactUsButton);
        contactUsGroup = anchor.findViewById(R.id.layout_contact_us);
        scanText = (BrandingTextView) anchor.findViewById(R.id.unlocking_scan_text);
        scanIcon = (BrandingImageView) anchor.findViewById(R.id.unlocking_scan_icon);
        applyScanStyle();

        // get local sso options if enabled
        if (isSsoEnabled()) {
            // Locally stored options drive the first layout. The fetch started in onStart replaces
            // them when it completes.
            readLocalSsoOptions();
        }
        // handle fingerprint button visibility
        updateFingerprintButton();
        // handle sso login group visibility
        showSsoGroup(ssoOptionType);
        // update sign up views
        updateSignUpViews(false);
    }

    /**
     * Save SSO options and their validity state.
     *
     * @param newSSOOptions
     *         newly parsed SSO options; can be null.
     */
    private void saveSsoOptions(String newSSOOptions, boolean ssoValid) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // A null string keeps the previously stored JSON and only updates the validity flag. After
        // a failed fetch, the old options are still read at the next start but are marked invalid.
        if (newSSOOptions != null) {
            // store new SSO json string
            PrefUtils.put(context, "moxo_idps", newSSOOptions);
        }

        // store new validate state
        PrefUtils.put(context, "idps_valid", ssoValid);
    }

    /**
     * Detect network connectivity callback
     */
    private final NetworkManager.NetworkStateListener networkCallback = new NetworkManager.NetworkStateListener() {
        @Override
        public void onNetworkStateChanged(boolean connected) {
            Object[] objects = new Object[]{connected};
            Log.d("OnBoarding", "onNetworkStateChanged connected={}", objects);

            if (connected) {
                // Skips the fetch if options already arrived, so reconnecting does not refetch
                // them.
                if (isSsoEnabled() && !ssoOptionsLoaded) {
                    ssoOptionsFetcher.retrieveSsoOptions(ssoOptionsCallback);
                }

                // fetch the valid SSO org info
                presenter.fetchOrgInfo();

                networkManager.removeListener(this);
            }
        }
    };

    /**
     * SSO options retrieve callback
     */
    private final BaseApi.Callback<SsoOptions> ssoOptionsCallback = new BaseApi.Callback<SsoOptions>() {
        @Override
        public void onCompleted(SsoOptions ssoOptions) {
            // store latest SSO options
            UnlockingFragment.ssoOptions = ssoOptions;
            // convert object to json string
            String jsonInfo = SsoOptionsParser.toJsonString(ssoOptions);
            // get latest SSO type
            ssoOptionType = OnBoardingHelper.getProfileType(UnlockingFragment.ssoOptions, true);
            Object[] objects = new Object[]{UnlockingFragment.ssoOptions};
            Log.d("OnBoarding", "updated {}", objects);
            // store latest SSO options
            saveSsoOptions(jsonInfo, true);
            // update fingerprint button visibility
            updateFingerprintButton();
            // update sso login group visibility
            showSsoGroup(ssoOptionType);
            // update signup views
            updateSignUpViews(false);

            // Set after the views are updated. It stops networkCallback from fetching again and
            // lets checkSsoOptions pass.
            ssoOptionsLoaded = true;
            hasRetrievedSsoOptions = true;
        }

        @Override
        public void onError(int code, String error) {
            Log.w("OnBoarding", "updateSSOOptions, errorCode={}, message={}",
                    code, error);
            // Only the stored flag changes here. The in-memory options, type and
            // hasRetrievedSsoOptions keep whatever was read locally.
            saveSsoOptions(null, false);
        }
    };

    /**
     * Only the white and black styles change the button. Any other value leaves its own colors.
     */
    private void styleMaterialButton(BrandingMaterialButton btn) {
        String buttonStyle = getString(R.string.pre_login_button_style);

        if (!TextUtils.isEmpty(buttonStyle) && btn != null) {
            if (TextUtils.equals("white", buttonStyle)) {
                btn.setEnabledColor(Color.WHITE);
                btn.setEnabledTextColor(ThemeManager.getInstance().getBrandColor());
            } else if (TextUtils.equals("black", buttonStyle)) {
                btn.setEnabledColor(Color.BLACK);
                btn.setEnabledTextColor(Color.WHITE);
            }
        }
    }

    private void styleOutlinedButton(BrandingOutlinedButton btn) {
        String buttonStyle = getString(R.string.pre_login_button_style);

        if (!TextUtils.isEmpty(buttonStyle) && btn != null) {
            // Unlike material buttons, outlined buttons also react to the default style, taking a
            // brand-colored outline and text.
            if (TextUtils.equals("default", buttonStyle)) {
                btn.setEnabledColor(Color.TRANSPARENT);
                btn.setEnabledTextColor(ThemeManager.getInstance().getBrandColor());
                btn.setCustomStrokeColor(ThemeManager.getInstance().getBrandColor());
            } else if (TextUtils.equals("white", buttonStyle)) {
                btn.useCustomColor();
                btn.setEnabledColor(Color.TRANSPARENT);
                btn.setEnabledTextColor(Color.WHITE);
                btn.setCustomStrokeColor(Color.WHITE);
            } else if (TextUtils.equals("black", buttonStyle)) {
                btn.useCustomColor();
                btn.setEnabledColor(Color.TRANSPARENT);
                btn.setEnabledTextColor(Color.BLACK);
                btn.setCustomStrokeColor(Color.BLACK);
            }
        }
    }
}
