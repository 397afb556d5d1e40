/*
 * Recognizes links whose action is "join" or "view" and that carry a non-empty "sessioncode", then
 * passes that code to a SessionCallback. handle itself does no checks; it relies on canHandle
 * having been consulted first.
 */
package com.belrazo.mepwl.integration;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import base.link.handler.UriHandler;

public final class SessionLinkHandler extends UriHandler {

    interface SessionCallback {

        void onSessionCode(@NonNull String code);
    }

    private final SessionCallback callback;

    public SessionLinkHandler(@NonNull Uri uri, @NonNull SessionCallback callback) {
        super(uri);
        this.callback = callback;
    }

    @Override
    public void handle() {
        // Without a prior canHandle check, a null or empty code would be passed straight to the
        // callback.
        String sessionCode = this.uri.getQueryParameter("sessioncode");
        this.callback.onSessionCode(sessionCode);
    }

    @Override
    public boolean canHandle() {
        String action = this.uri.getQueryParameter("action");
        // "join" is matched case-sensitively but "view" ignores case, so "VIEW" passes while
        // "JOIN" does not.
        if ("join".equals(action) || "view".equalsIgnoreCase(action)) {
            String sessionCode = this.uri.getQueryParameter("sessioncode");
            if (TextUtils.isEmpty(sessionCode)) {
                return false;
            }
            return true;
        }
        return false;
    }
}
