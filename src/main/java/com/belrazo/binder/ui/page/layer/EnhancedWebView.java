/*
 * Sets a plain WebViewClient at construction so that tapped links load in this view, and lets
 * callers switch JavaScript on or off.
 */
package com.belrazo.binder.ui.page.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that keeps the pages it opens inside itself.
 */
public class EnhancedWebView extends WebView {

    public EnhancedWebView(Context context) {
        this(context, null);
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a WebViewClient set, links are loaded in this view and are not handed to another
        // app.
        setWebViewClient(new WebViewClient());
    }

    public void setJavaScriptEnabled(boolean enabled) {
        getSettings().setJavaScriptEnabled(enabled);
    }
}
