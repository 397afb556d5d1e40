package com.belrazo.isdk;

import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.isdk.protocol.ResponseStatus;

/** The client SDK as the profile, file and call-log services use it. */
public interface SdkClient {
    /** First answer and later pushes of a request sent with send(). */
    interface SubscriptionListener {
        void onResponse(Response response, String requestId);

        void onUpdate(Response response, String requestId);
    }

    /** The answer to sendRequest; a handler overrides the form it reads. */
    interface ResponseHandler {
        default void onResponse(JsonResponse response, String requestId) {
            onResponse(response.toResponse(), requestId);
        }

        default void onResponse(Response response, String requestId) {
        }
    }

    /** The answer to sendRequest, read as a ResponseStatus. */
    interface ResponseCallback extends ResponseHandler {
        void onResponse(ResponseStatus status, String requestId);
    }

    /** First answer and later pushes of a request sent with postRequest(). */
    interface SubscribeCallback {
        void onRetrieved(ResponseStatus status, String requestId);

        void onUpdated(ResponseStatus status, String requestId);
    }

    String getUserId();

    void send(Request request);

    JsonResponse sendRequest(Request request, ResponseHandler handler);

    void postRequest(Request request);

    void subscribe(String requestId, SubscribeCallback callback);

    void unsubscribe(String requestId);

    void addSubscriptionListener(String requestId, SubscriptionListener listener);

    void removeSubscriptionListener(String requestId);

    String getStringProperty(String objectId, String itemId, String name);

    boolean getBooleanProperty(String objectId, String itemId, String name);

    boolean isLocalObject(String objectId);
}
