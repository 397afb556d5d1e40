package com.belrazo.binder.sdk.service;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.BaseApi;

/**
 * How much of a conversation's activity notifies the user.
 */
public interface NotificationManager {

    void updateLevel(Binder3 binder, int level, BaseApi.Callback<Void> callback);
}
