/*
 * Declares sending one action record (group, type, IP, detail) and a cleanup call.
 */
package com.belrazo.binder.service;

public interface ActivityReporter extends BaseApi {
    public void subscribe(String actionGroupType, String actionType, String clientIP, String detail, Callback<Void> callback);

    public void cleanup();
}
