package com.belrazo.sdk2.meet.model;

/**
 * State of a 1:1 call as its CallSession reports it to the listener.
 */
public enum CallState {
    CONNECTING,
    CONNECTED,
    DECLINED,
    CANCELED,
    ENDED,
    NO_ANSWER
}
