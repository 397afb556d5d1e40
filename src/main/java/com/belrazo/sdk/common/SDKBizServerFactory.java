package com.belrazo.sdk.common;

/**
 * The domains of the app's server: one base domain, or an https and a wss domain.
 */
public class SDKBizServerFactory {

    private final String baseDomain;
    private final String httpsDomain;
    private final String wssDomain;

    public SDKBizServerFactory(String baseDomain) {
        this.baseDomain = baseDomain;
        this.httpsDomain = null;
        this.wssDomain = null;
    }

    public SDKBizServerFactory(String httpsDomain, String wssDomain) {
        this.baseDomain = null;
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getWssDomain() {
        return wssDomain;
    }
}
