/*
 * Shows an SSO sign-in page inside an in-app web view. The URL given to newInstance travels
 * through the fragment arguments to onCreate and is loaded in onViewCreated. Web links stay inside
 * the view, while links with other schemes are parsed as intents and handed to the system. Session
 * cookies are cleared before the page loads.
 */
package com.belrazo.mepwl.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import java.net.URISyntaxException;

/**
 * A SSO login screen that offers login via web page.
 */
public class SsoLoginFragment extends Fragment {

    public static final String TAG = SsoLoginFragment.class.getSimpleName();
    private static final String ARGUMENT_SSO = "sso_login_url";

    private String ssoLoginUrl;
    private EnhancedWebView webView;

    /**
     * Create new instance of Fragment.
     *
     * @param ssoLoginUrl The SSO login URL
     * @return Fragment instance
     */
    public static SsoLoginFragment newInstance(Uri ssoLoginUrl) {
        SsoLoginFragment fragment = new SsoLoginFragment();
        Bundle arguments = new Bundle();
        // A null URL leaves the key absent, so onCreate reads an empty string and no page loads.
        if (ssoLoginUrl != null) {
            arguments.putString(ARGUMENT_SSO, ssoLoginUrl.toString());
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            ssoLoginUrl = arguments.getString(ARGUMENT_SSO, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sso_login, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is released together with the fragment view.
        webView.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.sso_login_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        webView = view.findViewById(R.id.sso_login_webview);
        webView.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // Web schemes load inside the same view. Returning true stops the WebView from
                    // handling the URL a second time.
                    if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                        view.loadUrl(url);
                        return true;
                    }
                    try {
                        // Any other scheme is parsed as an intent URI. Adding BROWSABLE and
                        // clearing the component and selector means only the URI data and
                        // categories choose the target activity. A parse failure or a missing
                        // activity returns false, leaving the WebView to handle the URL.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        getContext().startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
                        return false;
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
                        return false;
                    }
                }
                // An empty URL gets the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are removed so each sign-in starts without an earlier session.
        cookieManager.removeSessionCookie();

        // From API 21 CookieManager persists cookies itself; older versions need CookieSyncManager
        // to sync them.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(getActivity());
            CookieSyncManager.getInstance().sync();
        }

        // With an empty URL the web view stays blank.
        if (!TextUtils.isEmpty(ssoLoginUrl)) {
            webView.loadUrl(ssoLoginUrl);
        }
    }
}
