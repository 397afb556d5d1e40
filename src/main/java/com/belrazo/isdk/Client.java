package com.belrazo.isdk;

import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

/** The client SDK as the to-do service and the item stores use it. */
public interface Client {
    interface Listener {
        void onResponse(ResponseStatus status, String requestId);
    }

    interface SubscriptionListener {
        void onResult(ResponseStatus status, String requestId);

        void onUpdate(ResponseStatus status, String requestId);
    }

    /** Sends the request; the answer returned waits for the server when first read. */
    ResponseStatus send(Request request, Listener listener);

    void subscribe(String requestId, SubscriptionListener listener);

    void post(Request request);

    void unsubscribe(String requestId);

    /** The local-store key of one property of an object's item. */
    String buildKey(String objectId, String itemId, String name);
}
