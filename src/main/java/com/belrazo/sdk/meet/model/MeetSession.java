package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * A live meet session: its participants, and leaving it.
 */
public interface MeetSession {

    enum ReconnectState {
        RECONNECTED
    }

    List<MeetParticipant> getParticipants();

    /**
     * Leaves the session; the callback gets the session key.
     */
    void leave(ApiCallback<String> callback);
}
