/*
 * Hosts the onboarding pages in one fragment container and routes intents to them. Static
 * factories build intents that carry either a "page" extra with its arguments or a data URI.
 * onCreate closes the session, adds the base unlocking page tagged "OnBoarding", and on a fresh
 * start passes the intent to handleIntent; onNewIntent also calls handleIntent for later intents.
 * handleIntent serves page extras first, then the URI's "action" query: register links store the
 * invitation in the activity-scoped view model and open an invitation page, and login links with
 * an SSO token resume the login page or the base page. onBackPressed lets the top page handle
 * back, then finishes when at most one listed onboarding page remains.
 */
package com.belrazo.mepwl.onboarding;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.binder.common.config.ConfigManager;
import com.belrazo.binder.common.fragment.FragmentCallbacks.BackListener;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.MepConnectionManager;
import com.belrazo.mepsdk.helper.AppUtils;
import com.belrazo.mepsdk.helper.DeepLinkHandler;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.invitation.BusinessCardFragment;
import com.belrazo.mepwl.login.LoginFragment;
import com.belrazo.mepwl.login.LoginView;
import com.belrazo.mepwl.login.SsoLoginFragment;
import com.belrazo.mepwl.router.ActivityRouter;
import com.belrazo.mepwl.onboarding.collaborating.CollaboratingFragment;
import com.belrazo.mepwl.onboarding.password.CreatePassFragment;
import com.belrazo.mepwl.onboarding.profile.CustomProfileFragment;
import com.belrazo.mepwl.onboarding.unlock.ConfirmInvitationFragment;
import com.belrazo.mepwl.onboarding.unlock.EmailSentFragment;
import com.belrazo.mepwl.onboarding.unlock.UnlockingFragment;
import com.belrazo.mepwl.password2.SignUpFragment;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OnBoardingActivity extends AppCompatActivity {
    /**
     * Exact classes counted as onboarding pages by onBackPressed; indexOf uses class equality, so
     * a subclass of one of these would not count.
     */
    private static List<Class<? extends Fragment>> fragmentClasses = Arrays.asList(
            ConfirmInvitationFragment.class, EmailSentFragment.class,
            UnlockingFragment.class, SignUpFragment.class, LoginFragment.class,
            SsoLoginFragment.class, BusinessCardFragment.class, CreatePassFragment.class,
            CollaboratingFragment.class, CustomProfileFragment.class);

    /**
     * Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK, hence the
     * check. A non-empty email also sets pop_back_stack, so handleIntent clears the back stack
     * before showing the login page; a null or empty qrToken is left out.
     */
    public static Intent loginIntent(Context context, String email, String qrToken) {

        Intent intent = new Intent(context, OnBoardingActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("page", "login");
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra("email", email);
            intent.putExtra("pop_back_stack", true);
        }
        if (!TextUtils.isEmpty(qrToken)) {
            intent.putExtra("qr_token", qrToken);
        }
        return intent;
    }

    public static Intent signupIntent(Context context, String token) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Signup arguments travel as one bundle under "fragment_args"; handleIntent substitutes an
        // empty bundle when it is missing.
        Bundle args = SignUpFragment.createArgs(token);
        intent.putExtra("page", "signup");
        intent.putExtra("fragment_args", args);
        return intent;
    }

    public static Intent signupWithInvitationIntent(Context context, String token, Attachment2 item, String qrToken) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle args = SignUpFragment.createInviteArgs(token, item, qrToken);
        intent.putExtra("page", "signup");
        intent.putExtra("fragment_args", args);
        // Unlike signupIntent, the invitation variant always clears the back stack first.
        intent.putExtra("pop_back_stack", true);
        return intent;
    }

    public static Intent businessCardIntent(Context context, String qrToken, Attachment2 item, boolean isQrCode) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("page", "business_card");
        intent.putExtra("qr_token", qrToken);
        // Both ids are sent only with an item; handleIntent rebuilds the Attachment2 only when
        // both arrive non-empty, and otherwise passes null.
        if (item != null) {
            intent.putExtra("object_id", item.getObjectId());
            intent.putExtra("item_id", item.getId());
        }
        intent.putExtra("is_qr_code", isQrCode);
        intent.putExtra("pop_back_stack", true);
        return intent;
    }

    public static Intent uriIntent(Context context, Uri uri) {
        return uriIntentWithTag(context, uri, null);
    }

    public static Intent uriIntentWithTag(Context context, Uri uri, String fromTag) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        // No page extra is set, so handleIntent skips to the URI's "action" query.
        intent.setData(uri);
        if (fromTag != null) {
            intent.putExtra("from_tag", fromTag);
        }
        return intent;
    }

    public static Intent logoutIntent(Context context, boolean forceClear) {
        Intent intent = new Intent(context, ActivityRouter.getActivityClass(1001));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This is the extra showOnBoardingFragment reads to withhold the fingerprint argument.
        intent.putExtra("arg_from_logout", forceClear);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Adds rather than replaces, with a back stack entry, so back pops this page and reveals the
     * one below; the same translucent animations play on enter, exit and pop. showLoginFragment
     * and showBusinessCardFragment follow the same pattern.
     */
    private void showSignupFragment(Bundle args) {
        FragmentManager ft = getSupportFragmentManager();
        SignUpFragment fragment = SignUpFragment.newInstance(args);
        FragmentTransaction transaction = ft.beginTransaction();
        transaction.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit,
                R.anim.translucent_enter, R.anim.translucent_exit);
        transaction.add(R.id.fragment_container, fragment, SignUpFragment.TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showLoginFragment(String email, String qrToken) {
        FragmentManager ft = getSupportFragmentManager();
        LoginFragment fragment = LoginFragment.newInstance(email, qrToken);
        FragmentTransaction transaction = ft.beginTransaction();
        transaction.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit,
                R.anim.translucent_enter, R.anim.translucent_exit);
        transaction.add(R.id.fragment_container, fragment, LoginFragment.TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showBusinessCardFragment(String qrToken, Attachment2 item, boolean isQrCode) {
        FragmentManager ft = getSupportFragmentManager();
        Fragment fragment = BusinessCardFragment.newInstance(qrToken, item, isQrCode);
        FragmentTransaction fragmentTransaction = ft.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit,
                R.anim.translucent_enter, R.anim.translucent_exit);
        fragmentTransaction.add(R.id.fragment_container, fragment, BusinessCardFragment.TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void showSsoFragment(Uri uri) {
        FragmentManager ft = getSupportFragmentManager();
        // Added only when no page with the SSO tag exists, so repeated SSO links do not stack
        // copies; no custom animation is set.
        Fragment fragment = ft.findFragmentByTag(SsoLoginFragment.TAG);
        if (fragment == null) {
            fragment = SsoLoginFragment.newInstance(uri);
            FragmentTransaction transaction = ft.beginTransaction();
            transaction.add(R.id.fragment_container, fragment, SsoLoginFragment.TAG);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private OnBoardingViewModel getViewModel() {
        // Created on first call and kept for this activity, including across configuration
        // changes, so setInvitation and later reads reach the same instance.
        return ViewModelProviders.of(this).get(OnBoardingViewModel.class);
    }

    private void showOnBoardingFragment() {
        FragmentManager ft = getSupportFragmentManager();
        // The base page is tagged "OnBoarding"; when one survives a recreation, nothing is added
        // again. It is not put on the back stack, so popping the whole stack leaves it in place.
        Fragment fragmentByTag = ft.findFragmentByTag("OnBoarding");
        if (fragmentByTag != null) {
            return;
        }
        Fragment unlockingFragment = new UnlockingFragment();
        // The fingerprint argument is set only for a launch with no data URI and no logout flag; a
        // link or logout launch leaves the page without arguments.
        boolean fromWelcomeIntent = getIntent() != null && getIntent().getData() != null;
        boolean fromLogout = getIntent() != null && getIntent().getBooleanExtra("arg_from_logout", false);
        if (getIntent() != null && !fromWelcomeIntent && !fromLogout) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("key_handle_fingerprint", true);
            unlockingFragment.setArguments(arguments);
        }
        FragmentTransaction transaction = ft.beginTransaction();
        transaction.add(R.id.fragment_container, unlockingFragment, "OnBoarding");
        transaction.commit();
    }

    public void openSsoLoginUrl(Uri uri) {
        Log.d("OnBoardingActivity", "open sso login url: " + uri.toString());

        // The URL is saved in preferences before either way of opening it.
        PrefUtils.putString(this, "key_sso_login_url", uri.toString());

        // The config flag chooses between the embedded SSO page and an external viewer; if no
        // activity resolves the VIEW intent, nothing is opened.
        if (ConfigManager.getInstance().getBoolean(R.bool.sso_using_embed)) {
            showSsoFragment(uri);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (ToastUtils.canResolve(this, intent)) {
                startActivity(intent);
            }
        }
    }

    private void handleIntent(Intent intent) {
        final boolean userAlreadyRegistered = intent.getBooleanExtra("user_already_registered", false);
        boolean popBackStack = intent.getBooleanExtra("pop_back_stack", false);
        if (popBackStack) {
            FragmentManager ft = getSupportFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, leaving only
            // pages added without one, such as the base page.
            ft.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Page extras win: each branch returns, so a data URI on the same intent is not read.
        String page = intent.getStringExtra("page");
        if ("login".equals(page)) {
            showLoginFragment(intent.getStringExtra("email"), intent.getStringExtra("qr_token"));
            return;
        } else if ("signup".equals(page)) {
            Bundle args = intent.getBundleExtra("fragment_args");
            if (args == null) {
                args = new Bundle();
            }
            showSignupFragment(args);
            return;
        } else if ("business_card".equals(page)) {
            String qrToken = intent.getStringExtra("qr_token");
            String objectId = intent.getStringExtra("object_id");
            String itemId = intent.getStringExtra("item_id");
            boolean isQrCode = intent.getBooleanExtra("is_qr_code", false);
            Attachment2 attachment2 = null;
            if (!TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(itemId)) {
                attachment2 = new Attachment2(objectId, itemId);
            }
            showBusinessCardFragment(qrToken, attachment2, isQrCode);
            return;
        }

        Uri uri = intent.getData();
        // The URI route needs both a data URI and a non-empty "action" query; otherwise nothing is
        // added beyond the pages already shown.
        if (uri == null) {
            return;
        }

        final String action = uri.getQueryParameter("action");
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // A register link: with its token the create-password page, without it the page that
        // asks for the invitation again.
        if ("register".equalsIgnoreCase(action)) {
            String token = uri.getQueryParameter("token");
            // The invitation goes into the view model before the page is added. The action match
            // ignores case, and the page's tag is its class's simple name.
            setInvitation(uri);
            Fragment fragment = TextUtils.isEmpty(token) ? new ConfirmInvitationFragment() : new CreatePassFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment,
                    fragment.getClass().getSimpleName()).addToBackStack(null).commit();
            return;
        }

        if ("login".equalsIgnoreCase(action)) {
            // A login link without a token does nothing.
            String ssoToken = extractSsoToken(uri);
            if (!TextUtils.isEmpty(ssoToken)) {
                FragmentManager ft = getSupportFragmentManager();
                Fragment fragment = ft.findFragmentByTag(LoginFragment.TAG);
                String userId;
                if (fragment == null) { // pure sso
                    fragment = ft.findFragmentByTag("OnBoarding");
                    userId = "pure_sso_login_user_id";
                } else { // hybrid sso
                    userId = "hybrid_sso_login_user_id";
                }

                // The fragment found, whether the login page or the base page, is cast to
                // LoginView without a check, so it must implement that interface.
                if (fragment != null) {
                    ((LoginView) fragment).onRetryLogin(userId, ssoToken);
                } else {
                    Log.w("OnBoardingActivity", "unable to continue login flow, can not find fragment");
                }
            }
        }
    }

    private void handleEventListener(Context context) {
        // Runs only for a splash intent while the deep link handler is not checking; the client
        // instance must be a MepConnectionManager for the cast. A null listener is skipped.
        if (AppUtils.isSplashIntent(getIntent()) && !DeepLinkHandler.getInstance().isChecking()) {
            EventListener<Context> whiteLabelSplashListener =
                    ((MepConnectionManager) MEPClient.getInstance()).getContextListener();
            if (whiteLabelSplashListener != null) {
                whiteLabelSplashListener.onEvent(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any fragment goes into R.id.fragment_container.
        super.setContentView(R.layout.wl_activity_on_boarding);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this);
        if (MimeTypes.isTablet(this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The session is closed on every create, including recreation after a configuration
        // change.
        MepClient.closeSession();

        // Called for its side effect of creating the view model before any page exists.
        getViewModel();

        // The base page goes in first, so pages added by handleIntent sit above it.
        showOnBoardingFragment();
        Intent intent = getIntent();
        // Only a fresh start replays the intent, since restored pages come back with the fragment
        // manager.
        if (intent != null && savedInstanceState == null) {
            handleIntent(intent);
        } else if (intent != null && intent.getData() != null
                && "register".equalsIgnoreCase(intent.getData().getQueryParameter("action"))) {
            // Restored pages are not added again, but a restored register page reads a new view model.
            setInvitation(intent.getData());
        }
    }

    /** Hands the register link's invitation (name, email, region, token) to the view model. */
    private void setInvitation(Uri uri) {
        getViewModel().setInvitation(uri.getQueryParameter("name"), uri.getQueryParameter("email"),
                uri.getQueryParameter("region"), uri.getQueryParameter("token"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("OnBoardingActivity", "onNewIntent");
        // setIntent makes later getIntent calls, such as the splash check in onResume, read the
        // new intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and set again on resume, so it names this activity only while it is in
        // the foreground.
        AppEnvironment.setCurrentActivity((Activity) null);
    }

    @Override
    protected void onResume() {
        AppEnvironment.setCurrentActivity(this);
        // The current activity is recorded before the splash listener runs.
        handleEventListener(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment instanceof BackListener) {
            boolean handled = ((BackListener) fragment).handleBackPress();
            if (handled) {
                return;
            }
        }

        // A profile page blocks back entirely once its own handler declines it.
        if (fragment instanceof CustomProfileFragment) {
            Log.i("OnBoardingActivity", "onBackPressed: cannot back to the previous!");
            return;
        }

        // The copy is filtered so that removing entries leaves the manager's list untouched.
        // Example: the base page plus a login page counts 2, so super pops the login page; with
        // only the base page left the count is 1 and the activity finishes.
        List<Fragment> fragmentList = new ArrayList<>(fragmentManager.getFragments());
        Iterator<Fragment> iterator = fragmentList.iterator();
        while (iterator.hasNext()) {
            Fragment item = iterator.next();
            if (fragmentClasses.indexOf(item.getClass()) != -1) {
                continue;
            }
            // Only onboarding pages are counted.
            iterator.remove();
        }
        if (fragmentList.size() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the URI as is first, then the decoded whole URI, so a token inside an encoded nested
     * query is also found. "token" wins over "access_token" at each step, and the result is null
     * or empty if neither is present.
     */
    private static String extractSsoToken(Uri data) {
        String token = tokenOf(data);
        // Example: in "?action=login&next=%2Fhome%26token%3Dabc" the first pass finds no token;
        // decoding gives "&token=abc", so "abc" is returned.
        return TextUtils.isEmpty(token) ? tokenOf(Uri.parse(Uri.decode(data.toString()))) : token;
    }

    /** The link's "token", else its "access_token". */
    private static String tokenOf(Uri uri) {
        String token = uri.getQueryParameter("token");
        return TextUtils.isEmpty(token) ? uri.getQueryParameter("access_token") : token;
    }
}
