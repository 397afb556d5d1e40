/*
 * Base of the mention APIs: subscribe only records the target and listener, and fetchMentions
 * opens a subscribed RETRIEVE_LIST of "mentionmes" on the target's object id, so subscribe has to
 * come first. This class never reads or writes the mentions map or the listener itself; subclasses
 * do that when they handle replies.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the target, listener and mentions cache, and keeps at most one mentions subscription. The
 * first reply goes to handleMentionsResponse, later pushes to handleMentionsUpdated.
 */
public abstract class AbstractMentionApi implements MentionApi {
    private final static String TAG = "q";

    protected final Map<String, ChatMessage> mentions = new HashMap<>();
    protected EntityBase target;
    protected MentionListener listener;
    /**
     * Taken once, when the object is built.
     */
    private final BinderSdk sdk = SdkProvider.getBinderSdk();
    /**
     * Non-null while a subscription is open; it serves both as the listener key and as the request
     * id.
     */
    private String requestId;

    protected abstract void handleMentionsResponse(Response status, Callback<List<ChatMessage>> callback);

    protected abstract void handleMentionsUpdated(Response status);

    @Override
    public <T extends EntityBase> void subscribe(T target, MentionListener listener) {
        this.target = target;
        this.listener = listener;
    }

    @Override
    public void fetchMentions(final Callback<List<ChatMessage>> callback) {
        // The earlier subscription is ended before a new id is made, so at most one stays open.
        cleanup();
        requestId = UUID.randomUUID().toString();
        // The listener is registered before the request goes out, under the id the request
        // carries.
        sdk.registerSubscriptionListener(requestId, new BinderSdk.OnSubscriptionListener() {
            @Override
            public void onResponse(Response status, String message) {
                handleMentionsResponse(status, callback);
            }

            @Override
            public void onSubscriptionUpdate(Response status, String message) {
                handleMentionsUpdated(status);
            }
        });
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        // Reads target, which only subscribe sets.
        request.setObjectId(target.getObjectId());
        request.addDataItem("property", "mentionmes");
        request.setSubscribe(true);
        Log.d(TAG, "fetchMentions(), request={}", request);
        sdk.sendSubscriptionRequest(request);
    }

    @Override
    public void cleanup() {
        // Safe to call repeatedly; the id is cleared after the first unsubscribe.
        if (requestId != null) {
            sdk.unsubscribe(requestId);
            requestId = null;
        }
    }
}
