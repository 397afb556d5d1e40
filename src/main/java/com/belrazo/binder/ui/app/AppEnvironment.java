package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import b.f.b.DefaultProvider;

import com.belrazo.binder.tracking.ActivityTracker;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.common.UiCommon;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.mepwl.R;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.io.File;

/**
 * Holds the application context for code that has none at hand, the screen in front, and the
 * SDK settings the app start hands over (provider, client name, certificate settings).
 */
public class AppEnvironment {

    private static final AppEnvironment INSTANCE = new AppEnvironment();

    private static Application application;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static final UiCommon.Navigator navigator = new UiCommon.Navigator();

    private Context context;
    private DefaultProvider provider;
    private String clientName;
    private boolean domainChanged;
    private BinderSdkCertConfig certConfig;
    private SDKBizServerFactory bizServerFactory;
    private SDKVersionFactoryImpl versionFactory;
    private volatile boolean initialized;

    public static AppEnvironment getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application and follows its activities: which one is in front, which are open
     * and whether the app is in the foreground.
     */
    public static void initialize(Application app) {
        application = app;
        INSTANCE.setContext(app);
        ForegroundTracker.getInstance(app);
        ActivityTracker.getInstance(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * The application context, or null before initialize.
     */
    public static Context getAppContext() {
        return application == null ? null : application.getApplicationContext();
    }

    /**
     * The activity last resumed and not yet destroyed, or null.
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static UiCommon.Navigator getNavigator() {
        return navigator;
    }

    public static String getString(int resId) {
        return getAppContext().getString(resId);
    }

    public static String formatString(int resId, Object[] args) {
        return getAppContext().getString(resId, args);
    }

    public static String getString(int resId, Object... args) {
        return getAppContext().getString(resId, args);
    }

    public static String getQuantityString(int resId, int quantity, Object... args) {
        return getAppContext().getResources().getQuantityString(resId, quantity, args);
    }

    public static int getColor(int resId) {
        return android.support.v4.content.ContextCompat.getColor(getAppContext(), resId);
    }

    public static float getDimension(int resId) {
        return getAppContext().getResources().getDimension(resId);
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The application context, or null before the app start hands it over.
     */
    public static Context getContext() {
        return INSTANCE.context;
    }

    public void setProvider(DefaultProvider provider) {
        this.provider = provider;
    }

    /**
     * The SDK settings the app start handed over; getProvider names the server.
     */
    public AppEnvironment getSdkConfig() {
        return this;
    }

    public DefaultProvider getProvider() {
        return provider;
    }

    /** The name the app gives itself as a client of the SDK. */
    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setDomainChanged(boolean domainChanged) {
        this.domainChanged = domainChanged;
    }

    public void setCertConfig(BinderSdkCertConfig certConfig) {
        this.certConfig = certConfig;
    }

    public void setBizServerFactory(SDKBizServerFactory factory) {
        this.bizServerFactory = factory;
    }

    public void setVersionFactory(SDKVersionFactoryImpl factory) {
        this.versionFactory = factory;
    }

    public String getNotificationChannelId() {
        return context.getString(R.string.notification_channel_id);
    }

    /**
     * Marks the core SDK started and joins the client SDK to the server of the domain setting.
     */
    public void initCore() {
        initialized = true;
        com.belrazo.binder.sdk.SdkProvider.getInstance().connect();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Makes sure the core runs, e.g. when a notification tap started the process anew.
     */
    public static void checkRunning() {
        if (!INSTANCE.initialized && INSTANCE.context != null) {
            INSTANCE.initCore();
        }
    }

    /**
     * Whether the app reaches the server through the started core SDK.
     */
    public static boolean isApiAccessedByMxpaas() {
        return INSTANCE.initialized;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getResourceString(int resId) {
        return getString(resId);
    }

    /**
     * The colour value of a colour resource.
     */
    public static int resolveColor(int resId) {
        return getColor(resId);
    }

    /**
     * Set by screens that track themselves (e.g. onboarding); null clears it.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * The settings of the server the app talks to; getBaseUrl names it.
     */
    public static AppEnvironment getServerConfig() {
        return INSTANCE;
    }

    public AppEnvironment getConfig() {
        return this;
    }

    /**
     * The server's base url, or "" before a provider is set.
     */
    public String getBaseUrl() {
        return provider == null ? "" : provider.getBaseUrl();
    }

    /**
     * The terms of service (string terms_and_conditions_url), or null when none is set.
     */
    public URL getTermsOfServiceUrl() {
        String url = getAppContext().getString(R.string.terms_and_conditions_url);
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** The screen in front, or the application context while no screen is. */
    public static Context getCurrentContext() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : getAppContext();
    }

    /**
     * Where the camera app writes photos taken for the app (files/camera, created on demand).
     */
    public static File getCameraDirectory() {
        File dir = new File(getAppContext().getFilesDir(), "camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static android.graphics.drawable.Drawable getDrawable(int resId) {
        return android.support.v4.content.ContextCompat.getDrawable(getAppContext(), resId);
    }
}
