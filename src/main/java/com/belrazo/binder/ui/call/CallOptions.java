package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Options of a call.
 */
public class CallOptions {

    /**
     * A call request: the binder the call is placed from, if any.
     */
    public static class Request {
        public UserBinder binder;
    }
}
