package com.belrazo.binder.service.api;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.service.BaseApi.Callback;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

    private String subscriptionId;

    /**
     * Asks for the list of the user's favorites (RETRIEVE_LIST of the property, subscribed): the
     * answer goes to handleResponse, each pushed change to handleUpdate.
     */
    public void start(BaseMember user, String property, ItemsListener listener, final Callback<List<ChatMessage>> callback) {
        currentUser = user;
        this.listener = listener;
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(user.getObjectId());
        req.addDataItem("property", property);
        req.setSubscribe(true);
        subscriptionId = req.getRequestId();
        BinderSdk sdk = SdkProvider.getBinderSdk();
        sdk.subscribe(subscriptionId, new BinderSdk.SubscriptionHandler() {
            @Override
            public void onInitialResponse(ResponseStatus status, String requestId) {
                handleResponse(status, callback);
            }

            @Override
            public void onUpdated(ResponseStatus status, String requestId) {
                handleUpdate(status);
            }
        });
        sdk.sendSubscribeRequest(req);
    }

    public void cleanup() {
        if (subscriptionId != null) {
            SdkProvider.getBinderSdk().unsubscribe(subscriptionId);
            subscriptionId = null;
        }
        listener = null;
    }

    protected abstract void handleResponse(ResponseStatus resp, Callback<List<ChatMessage>> callback);

    protected abstract void handleUpdate(ResponseStatus resp);
}
