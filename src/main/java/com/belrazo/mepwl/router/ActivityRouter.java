/*
 * Static helpers start the onboarding and home screens and check whether those screens are
 * running. Home is either the dashboard or the main screen, chosen by the feature config. Integer
 * keys map to screen classes through two tables filled in the static block. openRegisterUri
 * reopens onboarding with the link stored under the "register_uri" preference.
 */
package com.belrazo.mepwl.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.login.LoginFragment;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

/**
 * Opens the main screens of the app and maps route keys to screen classes.
 */
public class ActivityRouter {

    private static SparseArray<Class> routes = new SparseArray<>();
    private static SparseArray<Class> secondaryRoutes = new SparseArray<>();

    static {
        routes.put(1001, OnBoardingActivity.class);
        secondaryRoutes.put(1101, LoginFragment.class);
    }

    /**
     * Looks only in routes, so an unknown key throws. For example, key 1101 throws because it is
     * stored only in secondaryRoutes.
     */
    public static Class getActivityClass(int key) {
        Class aClass = routes.get(key);
        if (aClass == null) {
            throw new IllegalArgumentException(String.format("Class not found for <%d>", key));
        }

        return aClass;
    }

    public static void openOnBoardingWithData(Context context, Uri uri, String clientId) {
        Intent intent = OnBoardingActivity.uriIntentWithTag(context, uri, clientId);
        context.startActivity(intent);
    }

    public static void openHome(Context context) {
        Intent intent = CoreManager.getInstance().getFeatureConfig().isDashboardEnabled()
                ? DashboardActivity.createIntent(context) : MainActivity.createIntent(context);
        context.startActivity(intent);
    }

    public static void openRegisterUri(Context context) {
        String registerUri = (String) PrefUtils.getValue(context, "register_uri", "");
        // An empty or missing stored value becomes a null uri for onboarding.
        Uri uri = TextUtils.isEmpty(registerUri) ? null : Uri.parse(registerUri);
        openOnBoardingWithUri(context, uri);
    }

    public static void openHomeWithData(Context context, Uri uri, String clientId) {
        // In both branches the uri is attached as intent data only when it is non-null, and
        // clientId goes to the chosen screen's factory.
        Intent intent;
        if (CoreManager.getInstance().getFeatureConfig().isDashboardEnabled()) {
            intent = DashboardActivity.createIntentWithTag(context, clientId);
            if (uri != null) {
                intent.setData(uri);
            }
        } else {
            intent = MainActivity.createIntent(context, clientId);
            if (uri != null) {
                intent.setData(uri);
            }
        }
        context.startActivity(intent);
    }

    public static boolean isOnBoardingAbsent(Context context) {
        return !MimeTypes.isActivityRunning(context, OnBoardingActivity.class.getName());
    }

    public static void openOnBoardingWithUri(Context context, Uri uri) {
        Intent intent = OnBoardingActivity.uriIntent(context, uri);
        context.startActivity(intent);
    }

    /**
     * Home counts as present if either the main screen or the dashboard is running.
     */
    public static boolean isHomeAbsent(Context context) {
        if (MimeTypes.isActivityRunning(context, MainActivity.class.getName())) {
            return false;
        }

        return !MimeTypes.isActivityRunning(context, DashboardActivity.class.getName());
    }
}
