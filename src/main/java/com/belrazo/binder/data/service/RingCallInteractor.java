package com.belrazo.binder.data.service;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.RoomUser;

/**
 * Watches a ringing meet: who enters or leaves its roster, when it ends, and when the ring
 * expires.
 */
public interface RingCallInteractor {

    interface Listener {
        void onMeetEnded();

        void onCallExpired();

        void onUserRosterEnter(RoomUser user);

        void onUserRosterLeft(RoomUser user);

        void onUserNotJoin();
    }

    void init(Binder3 meet, Listener listener);

    void start();

    void stop();
}
