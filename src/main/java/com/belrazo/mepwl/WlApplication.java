/*
 * Sets up the app in its main process and enforces an idle session timeout. onCreate configures
 * the SDK, handlers, domain, biometric store, notification channel and PDF library, and registers
 * for client-ready and activity lifecycle callbacks. It also starts a 30-second check on
 * sessionHandler. When that check or onReady finds the session over, endSession logs out locally
 * and shows a non-cancelable dialog whose Dismiss calls onReady, which routes to onboarding or a
 * stored referrer uri. sessionExpired and expiredRedirect carry this state between those steps and
 * onActivityResumed.
 */
package com.belrazo.mepwl;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.c.m.FeatureFlags;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.mepsdk.ClientListener;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.MepConnectionManager;
import com.belrazo.mepsdk.helper.DeepLinkHandler;
import com.belrazo.mepwl.biometric.PreferenceStore;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.meet.JoinMeetListener;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.quicklink.QuickLinkHandler;
import com.belrazo.mepwl.splash.SplashActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;
import com.radaee.pdf.Global;

public abstract class WlApplication extends MultiDexApplication implements ClientListener.ReadyListener,
    Application.ActivityLifecycleCallbacks {
    /**
     * Idle limit in milliseconds. The default of 3,000,000,000 ms is about 34.7 days, and
     * loadSessionTimeout replaces it with a value given in seconds. Because it is static, every
     * instance shares it.
     */
    private static long sessionTimeoutMillis = 3000000000L;

    /**
     * Set when a session ends by expiry and cleared after onReady routes. While set, it skips the
     * biometric reset and is passed negated to the onboarding intent.
     */
    private boolean expiredRedirect = false;
    /**
     * Marks an expiry whose dialog still has to be shown; onActivityResumed retries it and
     * showSessionExpiredDialog clears it.
     */
    private boolean sessionExpired;
    private PreferenceStore biometricPrefs;

    @Override public void onCreate() {
        MEPClient.setLogConfig(b.f.c.LogLevel.INFO);

        // All setup below runs only when neither process check fires, so the app's other processes
        // skip the SDK, handlers and timers, while super.onCreate still runs in every process.
        if (!MimeTypes.isSecondaryProcess(this) && !MimeTypes.isRemoteProcess(this)) {
            loadSessionTimeout();

            MepClient.setLinkHandler(new QuickLinkHandler(this));
            MepClient.setUriHandler(deepLinkListener);

            AppEnvironment.getInstance().setProvider(new b.f.b.DefaultProvider());
            AppEnvironment.getInstance().setClientName("Belrazo Android");

            // enable acra crash reporting
            com.belrazo.mepwl.acra.AcraHelper.getInstance().init(this);

            // Initialize the profile interactor impl.
            ProfileInteractorImpl.init(this);

            MEPClient.initialize(this);

            String appDomain = (String) PrefUtils.getValue(this, "key_pref_app_base_domain", getString(R.string.moxo_base_domain));

            MEPClient.linkWithDomain(appDomain, null);

            // Passes this application, a ClientListener.ReadyListener, so the client can call
            // onReady.
            MEPClient.getInstance().onClientReady(this);

            biometricPrefs = new PreferenceStore(getApplicationContext(), "key_biometric_file_name");

            // 8.0 notification channel
            createNotificationChannel(getString(R.string.notification_channel_id));

            // Start the periodic session expiry check
            sessionHandler.sendEmptyMessage(100);
            registerActivityLifecycleCallbacks(this);

            initPdfLibrary();
            ((MepConnectionManager) MEPClient.getInstance()).setContextListener(
                    new JoinMeetListener());

            DeepLinkHandler.enabled = FeatureFlags.getInstance().isEnabled(R.bool.enable_site_name);
        }
        super.onCreate();
    }

    private void initPdfLibrary() {
        // When the PDF library fails to initialize, the native PDF feature flag is turned off so
        // the system API is used instead.
        if (!Global.Init(this)) {
            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_native_pdf)) {
                FeatureFlags.getInstance().disable(R.bool.enable_native_pdf);
                Log.d("WLApp", "PDF library is not licensed, use system API instead.");
            }
        }
    }

    private void disableBiometricForSso() {
        if (biometricPrefs != null) {
            // Only the two SSO caller ids turn off their switch, which is stored under the switch
            // key with the id appended. An empty or any other id leaves everything unchanged.
            String callerId = biometricPrefs.getString("key_biometric_user_id", "");
            if ("pure_sso_login_user_id".equals(callerId)
                || "hybrid_sso_login_user_id".equals(callerId)) {
                biometricPrefs.putBoolean("key_biometric_switch_enable" + callerId, false);
            }
        }
    }

    private void loadSessionTimeout() {
        String timeout = getResources().getString(R.string.session_expired_interval);
        if (!TextUtils.isEmpty(timeout)) {
            try {
                // The resource holds seconds, so "1800" gives 1,800,000 ms, which is 30 minutes.
                // An empty or non-numeric value keeps the previous timeout.
                sessionTimeoutMillis = Long.parseLong(timeout) * 1000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {
        DeepLinkHandler.getInstance().cancelPendingChecks();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Shows a dialog that endSession could not show, for example because there was no current
        // activity or the local logout failed, once a BaseActivity resumes.
        if (activity instanceof com.belrazo.binder.c.d.BaseActivity && sessionExpired) {
            showSessionExpiredDialog(activity);
        }

        ForegroundTracker app = ForegroundTracker.getInstance(this);
        if (app.hasBecomeForeground()) {
            Log.d("WLApp", "onBecameForeground, activity={}", activity.getClass().getSimpleName());
            if (!(activity instanceof SplashActivity) && !DeepLinkHandler.getInstance().isChecking()) {
                notifyForegroundListener(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    Handler sessionHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // The client's server time serves as the last-active mark, and 0 means no mark,
                // which never expires. For example, with a 30-minute limit and a mark at 10:00:00,
                // the first check at or after 10:30:00 ends the session, up to 30 seconds late.
                long lastActiveTime = MEPClient.getServerTime();
                long currTime = System.currentTimeMillis();
                if (lastActiveTime != 0 && currTime - lastActiveTime >= sessionTimeoutMillis) {
                    Log.i("WLApp", "Session expired, lastActiveTime={}", lastActiveTime);
                    endSession();
                }
                // Re-posts itself after 30 seconds whether or not the session ended, so the check
                // keeps running for the life of the process.
                super.sendEmptyMessageDelayed(100, 30000);
            }
        }
    };

    /** Logs out on this device and shows the session-expired message, whose Dismiss leads to onboarding. */
    private void endSession() {
        SessionUtils.clearSession();
        // Both flags are set before localLogout is called, so a resumed activity or a later
        // onReady sees the expiry.
        sessionExpired = true;
        expiredRedirect = true;
        MEPClient.localLogout(new ApiCallback<Void>() {
            @Override public void onCompleted(Void v) {
                Log.i("WLApp", "Session Expired");
                // The current activity may be null here; the dialog then waits for
                // onActivityResumed, because sessionExpired is still set.
                showSessionExpiredDialog(AppEnvironment.getCurrentActivity());
            }

            @Override public void onError(int errorCode, String errorMsg) {
                Log.e("WLApp", "localUnlink onError: errorCode={}, msg={}", errorCode, errorMsg);
            }
        });
    }

    private void showSessionExpiredDialog(Context context) {
        if (context == null) {
            return;
        }

        // The dialog appears only when the client is no longer linked. setCancelable(false) leaves
        // Dismiss as the only way out, and Dismiss calls onReady to route onward.
        if (!MEPClient.isLinked()) {
            AlertDialogBuilder dlg = new AlertDialogBuilder(context);
            dlg.setTitle(AppEnvironment.getString(R.string.session_expired));
            dlg.setMessage(AppEnvironment.getString(R.string.To_continue_please_log_in_again));
            dlg.setButton(AppEnvironment.getString(R.string.Dismiss),
                    (dialog, which) -> {
                        dialog.dismiss();
                        onReady();
                    });
            dlg.setCancelable(false);
            dlg.show();
        }
        // Cleared even when no dialog was shown. As a result, onReady, reached through Dismiss,
        // passes its sessionExpired check and routes with expiredRedirect still true.
        sessionExpired = false;
    }

    private void createNotificationChannel(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = this.getString(R.string.app_name);

            NotificationChannel mChannel =
                new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(null);
            NotificationManager mNotificationManager = this.getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onReady() {
        // The server has ended the session of the user still linked here.
        if (SdkProvider.getInstance().isSessionEnded()) {
            Log.i("WLApp", "Session ended by the server");
            endSession();
            return;
        }
        if (!sessionExpired) {
            // The SSO biometric switch is reset only on an ordinary logout, not after an expiry
            // redirect.
            if (!expiredRedirect) {
                disableBiometricForSso();
            }

            // Check for a stored referrer register uri
            String refer = (String) PrefUtils.getValue(this, "referrer_register_uri",
                    "");
            if (!TextUtils.isEmpty(refer)) {
                PrefUtils.remove(this, "referrer_register_uri");
                startActivity(
                    MoxoSchemeActivity.createIntent(this, Uri.parse(refer), true));
            } else {
                startActivity(OnBoardingActivity.logoutIntent(this, !expiredRedirect));
            }
            expiredRedirect = false;
        }
    }

    private void notifyForegroundListener(Context context) {
        EventListener<Context> listener =
            ((MepConnectionManager) MEPClient.getInstance()).getContextListener();
        // Can be null, for example in processes where onCreate skipped setContextListener.
        if (listener != null) {
            listener.onEvent(context);
        }
    }

    /**
     * Every incoming uri first logs the user out; DeepLinkCallback then opens the uri from the
     * current activity.
     */
    private final MepClient.UriHandler deepLinkListener = uri -> MEPClient.logout(new DeepLinkCallback(this, uri));
}
