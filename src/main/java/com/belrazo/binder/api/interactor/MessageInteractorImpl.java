/*
 * Each call passes straight through, with its callback, to one ChatServiceImpl the instance makes
 * and keeps; that service is its only state.
 */
package com.belrazo.binder.api.interactor;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.sdk.service.ChatService;
import com.belrazo.binder.sdk.service.ChatServiceImpl;
import com.belrazo.binder.service.BaseApi;

import java.util.List;

/** The app's MessageInteractor: the chat service posts the messages. */
public class MessageInteractorImpl implements MessageInteractor {
    /**
     * Made per instance, so each interactor has its own chat service.
     */
    private final ChatService chatService = new ChatServiceImpl();

    @Override
    public void init(Binder2 binder, BaseApi.Callback<Void> callback) {
        chatService.createChat(binder, callback);
    }

    @Override
    public void forwardTextMessage(String text, List<String> mentions, BaseApi.Callback<Void> callback) {
        chatService.sendTextMessage(text, mentions, callback);
    }
}
