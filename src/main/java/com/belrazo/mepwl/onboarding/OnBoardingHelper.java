/*
 * Decides onboarding choices for the login screens: which single sign-on profile type to show,
 * whether self sign-up is allowed and whether scanning the RM is allowed. When the
 * enable_site_name resource is on, answers come straight from the loaded org. Otherwise they come
 * from the org if one is loaded, then from values cached in preferences by saveSelfSignUpState and
 * cacheScanRmState, then from app resources. The cache methods must run while an org is loaded for
 * the later fallbacks to find anything.
 */
package com.belrazo.mepwl.onboarding;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.model.entity.SsoOptions;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.core.CoreManager;
import com.belrazo.core.GroupManager;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

/**
 * Helper methods for Onboarding.
 *
 */
public class OnBoardingHelper {

    /**
     * Gets the profile type.
     */
    public static int getProfileType(@Nullable SsoOptions option, boolean force) {

        // With site names on, or when forced, the type is picked from which values are set. Both
        // empty gives 0, only secondary gives 2, and only primary gives 1. When both are set,
        // matching names give 3 and different names give 4. For example, primaryValue "a" and
        // secondaryValue "b" with equal names give 3.
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_site_name) || force) {
            // A null option counts as no profile, the same as both values being empty.
            if (option == null) {
                return 0;
            }
            if (TextUtils.isEmpty(option.primaryValue)) {
                if (TextUtils.isEmpty(option.secondaryValue)){
                    return 0; // none
                } else {
                    return 2;
                }
            } else if (TextUtils.isEmpty(option.secondaryValue)) {
                return 1;
            } else if (InputValidator.isEqual(option.primaryName, option.secondaryName)) {
                return 3;
            } else {
                return 4;
            }
        } else if (!ConfigManager.getInstance().getBoolean(R.bool.enable_site_name)) {
            // Without site names, the type comes from the moxo_sso_type string resource parsed as
            // an integer, so a non-numeric value throws NumberFormatException.
            return Integer.valueOf(AppEnvironment.getApplication().getResources().getString(R.string.moxo_sso_type));
        } else {
            return 0;
        }
    }

    public static void saveSelfSignUpState(Context context) {
        // Caches the org's default RM under the "self_sign_up_enabled" key, and getDefaultRm reads
        // it back from there when no org is loaded.
        PrefUtils.put(context, "self_sign_up_enabled", CoreManager.getInstance().getGroupManager().getOrg().getDefaultRm());
    }

    public static void cacheScanRmState(Context context) {
        GroupManager mgr = CoreManager.getInstance().getGroupManager();
        // Writes only while an org is loaded, so an earlier cached value survives otherwise.
        if (mgr.hasOrg()) {
            PrefUtils.put(context, "scan_rm_enabled", mgr.getOrg().isScanRmEnabled());
        }
    }

    public static String getDefaultRm(Context ctx) {
        String rm = null;
        GroupManager mgr = CoreManager.getInstance().getGroupManager();
        boolean isSiteName = ConfigManager.getInstance().getBoolean(R.bool.enable_site_name);
        // In site-name mode the org is read without the hasOrg check used in the next branch.
        if (isSiteName) {
            rm =  mgr.getOrg().getDefaultRm();;
        } else if(mgr.hasOrg()) {
            rm = mgr.getOrg().getDefaultRm();
            Log.i("OnBoarding", "getDefaultRM: read from org -> {}", rm);
        } else if (PrefUtils.contains(ctx, "self_sign_up_enabled")) {
            rm = (String)PrefUtils.get(ctx, "self_sign_up_enabled", null);
            Log.i("OnBoarding", "getDefaultRM: read from cache -> {}", rm);
        }
        return rm;
    }

    /**
     * Whether scanning the RM is enabled.
     */
    public static boolean isScanRmEnabled(Context ctx) {
        boolean enabled = false;
        GroupManager groupManager = CoreManager.getInstance().getGroupManager();
        boolean isSiteName = ConfigManager.getInstance().getBoolean(R.bool.enable_site_name);
        Log.i("OnBoarding", "isSelfSignUpEnabled: show site name -> {}", isSiteName);
        if (isSiteName) {
            enabled = groupManager.getOrg().isScanRmEnabled();;
        } else if(groupManager.hasOrg()){
            enabled = groupManager.getOrg().isScanRmEnabled();
            Log.i("OnBoarding", "isScanRMEnabled: read from org -> {}", enabled);
        } else if (PrefUtils.contains(ctx, "scan_rm_enabled")) {
            // Reached only when the key exists, so the default of true is not expected to apply.
            enabled = (Boolean) PrefUtils.get(ctx, "scan_rm_enabled", true);
            Log.i("OnBoarding", "isScanRMEnabled: read from cache -> ", enabled);
        } else {
            // Last fallback, used when there is neither an org nor a cached value.
            enabled = ConfigManager.getInstance().getBoolean(R.bool.enable_scan_rm);
            Log.i("OnBoarding", "isScanRMEnabled: read from resource -> {}", enabled);
        }
        return enabled;
    }

    public static boolean isSelfSignUpEnabled(Context context) {
        // A non-empty default RM from any source in getDefaultRm turns self sign-up on.
        if (!TextUtils.isEmpty(getDefaultRm(context))) {
            return true;
        }

        // With an org loaded and no default RM, self sign-up is off without checking resources.
        if (CoreManager.getInstance().getGroupManager().hasOrg()) {
            return false;
        }

        boolean isSiteName = ConfigManager.getInstance().getBoolean(R.bool.enable_site_name);
        Log.i("OnBoarding", "isSelfSignUpEnabled: show site name -> {}", isSiteName);
        boolean enabled = ConfigManager.getInstance().getBoolean(R.bool.enable_self_sign_up);
        Log.i("OnBoarding", "isSelfSignUpEnabled: read from resource -> {}", enabled);
        // Only with site names off does the enable_self_sign_up resource decide.
        return !isSiteName && enabled;
    }

    /**
     * Drops a domain that an earlier site-name login stored (LoginFragment.resolveSiteDomain
     * appends ".sitehost.example"); any other stored domain is kept.
     */
    public static void clearSiteName(Context context) {
        // A missing preference reads as "", which fails the suffix check, so nothing is removed.
        String domain = (String) PrefUtils.get(context, "key_pref_app_base_domain", "");
        if (domain != null && domain.endsWith(".sitehost.example")) {
            PrefUtils.remove(context, "key_pref_app_base_domain");
        }
    }

    /**
     * Drops the stored SSO login url, so the next SSO start builds it for the current org.
     */
    public static void resetSsoEndpoint(Context context) {
        PrefUtils.remove(context, "key_sso_login_url");
    }
}
