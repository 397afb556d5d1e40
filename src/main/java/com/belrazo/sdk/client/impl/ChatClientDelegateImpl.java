package com.belrazo.sdk.client.impl;

import android.app.NotificationManager;
import android.content.Context;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.LinkConfig;

/**
 * The client's server settings: the base domain (or the https and wss pair) and the link
 * configuration that MEPClient's domain set-up gives.
 */
public class ChatClientDelegateImpl {

    private static final ChatClientDelegateImpl INSTANCE = new ChatClientDelegateImpl();

    private volatile String baseDomain;
    private volatile String httpsDomain;
    private volatile String wssDomain;
    private volatile LinkConfig linkConfig;

    public static ChatClientDelegateImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Once a base domain is linked, the one of the app's domain setting, which the transport
     * connects to (SdkConnection); the linked one while the setting holds none.
     */
    public String getBaseDomain() {
        Context context = AppEnvironment.getAppContext();
        if (baseDomain == null || context == null) {
            return baseDomain;
        }
        return (String) PrefUtils.getValue(context, "key_pref_app_base_domain", baseDomain);
    }

    public void setBaseDomain(String domain) {
        baseDomain = domain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    public void setDomain(String httpsDomain, String wssDomain) {
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }

    /**
     * The server's web page where a user resets a forgotten password; the https domain, or else
     * the base domain, names the server.
     */
    public String getResetPasswordUrl() {
        String web = httpsDomain != null ? httpsDomain : "https://" + getBaseDomain();
        return web + "/forgot-password";
    }

    public LinkConfig getLinkConfig() {
        return linkConfig;
    }

    public void setLinkConfig(LinkConfig config) {
        linkConfig = config;
    }

    /**
     * The notification manager the linked user's notifications go through; null while no user
     * is linked.
     */
    public NotificationManager getNotificationManager() {
        Context context = AppEnvironment.getAppContext();
        if (context == null || !ChatClientInternal.isLinked()) {
            return null;
        }
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
