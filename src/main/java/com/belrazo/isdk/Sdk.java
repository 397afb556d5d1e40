package com.belrazo.isdk;

import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

/** The client SDK as the account service uses it: one request, one answer. */
public interface Sdk {
    interface ResponseListener {
        void onResponse(ResponseStatus status, String requestId);
    }

    void request(Request request, ResponseListener listener);
}
