package com.belrazo.binder.api.interactor;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.service.BaseApi;

import java.util.List;

/** Posts messages to one binder: init names the binder, forwardTextMessage posts to it. */
public interface MessageInteractor {
    void init(Binder2 binder, BaseApi.Callback<Void> callback);

    void forwardTextMessage(String text, List<String> mentions, BaseApi.Callback<Void> callback);
}
