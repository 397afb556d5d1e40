package com.belrazo.mepsdk.support;

import android.app.Activity;
import android.widget.Toast;

import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.mepwl.R;

/**
 * What a long press on the pre-login logo does: shows which server the app talks to.
 */
public class LogoActions {

    public static void onLongPress(Activity activity) {
        if (activity == null) {
            return;
        }
        String domain = (String) PrefUtils.getValue(activity, "key_pref_app_base_domain",
                activity.getString(R.string.moxo_base_domain));
        Toast.makeText(activity, domain, Toast.LENGTH_SHORT).show();
    }
}
