package com.belrazo.binder.service;

public interface SettingsApi extends BaseApi {
    void refreshSession(Callback<Void> listener);

    /**
     * Unlike the other two methods, this answers synchronously instead of through a Callback.
     */
    long getLongOption(int id, String option_name, long default_value);

    /**
     * Changes my password.
     *
     * @param password The new password
     * @param listener the listener of result
     */
    void changePassword(String password, Callback<Void> listener);
}
