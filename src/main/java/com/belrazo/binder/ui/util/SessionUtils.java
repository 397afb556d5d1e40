package com.belrazo.binder.ui.util;

import android.webkit.CookieManager;

/**
 * Ends what the app keeps of a signed-in session outside the SDK: the web session cookies that
 * the SSO pages set.
 */
public class SessionUtils {

    public static void clearSession() {
        CookieManager.getInstance().removeSessionCookies(null);
    }
}
