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
        /** The call's conversation is a group the user owns. */
        public boolean groupOwned;
        /** The binder a meet with the peer is held in, if any. */
        public com.belrazo.binder.model.entity.Binder3 meetRelation;
        public boolean meetEnabled;
    }
}
