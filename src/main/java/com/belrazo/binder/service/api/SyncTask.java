package com.belrazo.binder.service.api;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.service.BaseApi.Callback;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of a list kept in step with the server: the first reply goes to handleResponse, pushed
 * changes to handleUpdate. favorites caches the messages by id.
 */
public abstract class SyncTask {

    /**
     * Pushed changes, one batch per kind.
     */
    public interface ItemsListener {
        void onItemsCreated(List<ChatMessage> items);

        void onItemsUpdated(List<ChatMessage> items);

        void onItemsDeleted(List<ChatMessage> items);
    }

    protected final Map<String, ChatMessage> favorites = new HashMap<>();
    protected BaseMember currentUser;
    protected ItemsListener listener;

    protected abstract void handleResponse(ResponseStatus resp, Callback<List<ChatMessage>> callback);

    protected abstract void handleUpdate(ResponseStatus resp);
}
