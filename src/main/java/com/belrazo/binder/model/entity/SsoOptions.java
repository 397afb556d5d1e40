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

    /** The pre-login page's view of the same choices: primary and secondary (employee) IdP. */
    public String primaryIdpId;

    public String employeeIdpId;

    public String primaryName;

    public String primaryValue;

    public String secondaryName;

    public String secondaryValue;

    public SsoOptions() {
    }

    public SsoOptions(String localTitle, String localUrl, String ssoTitle, String ssoUrl) {
        this.localTitle = localTitle;
        this.localUrl = localUrl;
        this.ssoTitle = ssoTitle;
        this.ssoUrl = ssoUrl;
        this.primaryName = ssoTitle;
        this.primaryIdpId = this.primaryValue = ssoUrl;
        this.secondaryName = localTitle;
        this.employeeIdpId = this.secondaryValue = localUrl;
    }
}
