/*
 * Tells the host activity that a reset link was sent for a domain and email.
 */
package com.belrazo.mepwl.password;

public interface ResetLinkListener {

    void onResetLinkSent(String domain, String email);
}
