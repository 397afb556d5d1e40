package com.belrazo.binder.common.event;

import com.belrazo.binder.model.entity.Binder3;

/**
 * Asks for a meet to start now in a conversation: the device board it began from and the
 * server's binder it became.
 */
public class MeetEvent {

    public enum Type {
        VIDEO_MEET_NOW,
        VOICE_MEET_NOW
    }

    private final Type type;
    private final String localBoardId;
    private final Binder3 binder;

    public MeetEvent(Type type, String localBoardId, Binder3 binder) {
        this.type = type;
        this.localBoardId = localBoardId;
        this.binder = binder;
    }
}
