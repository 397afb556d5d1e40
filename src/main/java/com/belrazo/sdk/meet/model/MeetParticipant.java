package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.model.User;

/**
 * One participant of a live meet session.
 */
public interface MeetParticipant {
    /**
     * The participant as a user, or null when the session knows only its roster entry.
     */
    User getUser();
}
