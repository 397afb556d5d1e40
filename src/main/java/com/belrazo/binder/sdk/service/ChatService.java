package com.belrazo.binder.sdk.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.service.BaseApi;

import java.util.List;

/** Posts messages to one chat: createChat names the chat, sendTextMessage posts to it. */
public interface ChatService {
    void createChat(Binder2 binder, BaseApi.Callback<Void> callback);

    void sendTextMessage(String text, List<String> mentions, BaseApi.Callback<Void> callback);
}
