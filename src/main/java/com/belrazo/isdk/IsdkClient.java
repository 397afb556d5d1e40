package com.belrazo.isdk;

import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

/** The client SDK as the search service uses it. */
public interface IsdkClient {
    interface ResponseHandler {
        void onResponse(ResponseStatus status, String requestId);
    }

    void sendRequest(Request request, ResponseHandler handler);
}
