package com.belrazo.binder.ui.call;

/**
 * How a direct call starts.
 */
public class CallConfig {

    /** A call request (its binder is the conversation the call is placed from) with media options. */
    public static class Options extends CallOptions.Request {
        public boolean audio;
        public boolean video;
        /** The peer may invite others into the call. */
        public boolean allowInvite;
        public boolean recording;
    }
}
