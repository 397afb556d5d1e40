/*
 * Declares the client SDK calls that the contact, relation, reference and shared-binder services
 * make; SdkConnection implements them. A one-off request is answered once through its listener or
 * handler. A subscription is tied to a request id and hears the first answer and then the pushes.
 * Register its listener under that id before sending, and the request must carry the same id,
 * since a request without an id is given a random one.
 */
package com.belrazo.isdk;

import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.isdk.protocol.ResponseStatus;

/** The client SDK as the contact, relation, reference and shared-binder services use it. */
public interface BinderSdk {
    interface OnResponseListener {
        void onResponse(Response response, String requestId);
    }

    interface OnSubscriptionListener {
        void onResponse(Response response, String requestId);

        void onSubscriptionUpdate(Response response, String requestId);
    }

    interface ResponseHandler {
        void onResponse(ResponseStatus status, String requestId);
    }

    interface SubscriptionHandler {
        void onInitialResponse(ResponseStatus status, String requestId);

        void onUpdated(ResponseStatus status, String requestId);
    }

    String getUserId();

    void sendRequest(Request request, OnResponseListener listener);

    void sendRequest(Request request, ResponseHandler handler);

    void registerSubscriptionListener(String requestId, OnSubscriptionListener listener);

    void sendSubscriptionRequest(Request request);

    void subscribe(String requestId, SubscriptionHandler handler);

    void sendSubscribeRequest(Request request);

    /**
     * When no listener is registered for the id, this does nothing; otherwise it drops the
     * listener and asks the server to stop pushing.
     */
    void unsubscribe(String requestId);
}
