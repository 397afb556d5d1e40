package com.belrazo.binder.model.entity;

/**
 * The sign-in choices of a domain: the local (password) identity provider and the SSO (SAML)
 * one, each with its title and URL or id; a choice nobody offers stays null.
 */
public class SsoOptions {

    public String localTitle;

    public String localUrl;

    public String ssoTitle;

    public String ssoUrl;

    public SsoOptions() {
    }

    public SsoOptions(String localTitle, String localUrl, String ssoTitle, String ssoUrl) {
        this.localTitle = localTitle;
        this.localUrl = localUrl;
        this.ssoTitle = ssoTitle;
        this.ssoUrl = ssoUrl;
    }
}
