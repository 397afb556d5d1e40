package com.belrazo.sdk;

/**
 * How the SDK trusts the server's certificate when it links: a pinned public key, the
 * organization the certificate must name, or no check at all.
 */
public class LinkConfig {

    private String certPublicKey;
    private String certOrganization;
    private boolean ignoreBadCert;

    public String getCertPublicKey() {
        return certPublicKey;
    }

    public void setCertPublicKey(String certPublicKey) {
        this.certPublicKey = certPublicKey;
    }

    public String getCertOrganization() {
        return certOrganization;
    }

    public void setCertOrganization(String certOrganization) {
        this.certOrganization = certOrganization;
    }

    public boolean isIgnoreBadCert() {
        return ignoreBadCert;
    }

    public void setIgnoreBadCert(boolean ignoreBadCert) {
        this.ignoreBadCert = ignoreBadCert;
    }
}
