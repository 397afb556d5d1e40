package b.f.b;

import android.content.Context;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.mepwl.R;

/**
 * The app's default provider of SDK settings. WlApplication installs it in AppEnvironment at
 * start; it holds no settings of its own, so the SDK keeps its built-in ones.
 */
public class DefaultProvider {

    /**
     * The web address of the server named by the app's domain setting.
     */
    public String getBaseUrl() {
        Context context = AppEnvironment.getAppContext();
        String domain = (String) PrefUtils.getValue(context, "key_pref_app_base_domain",
                context.getString(R.string.moxo_base_domain));
        return "https://" + domain;
    }
}
