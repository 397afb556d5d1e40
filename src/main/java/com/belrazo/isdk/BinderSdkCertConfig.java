package com.belrazo.isdk;

/** The server certificate settings of a link configuration. */
public class BinderSdkCertConfig {
    public String sslPemstring;
    public String certOrgnization;
    public boolean ignorBadCert;
}
