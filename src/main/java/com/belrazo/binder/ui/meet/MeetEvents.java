package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.sdk.meet.model.MeetSession;

import org.greenrobot.eventbus.EventBus;

/**
 * Event bus of the live meet: the meet engine posts roster and session events here, and call
 * sessions register to receive them in their @Subscribe methods.
 */
public final class MeetEvents {

    private static final EventBus BUS = new EventBus();

    private MeetEvents() {
    }

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }

    public static void post(Object event) {
        BUS.post(event);
    }

    /**
     * A change of one roster entry: 1025 the user entered or joined, 1026 the user's entry was
     * updated (e.g. audio joined), 1027 the meet ended.
     */
    public static class RosterEvent {
        private final int eventType;
        public final RoomUser roster;

        public RosterEvent(int eventType, RoomUser roster) {
            this.eventType = eventType;
            this.roster = roster;
        }

        public int getEventType() {
            return eventType;
        }
    }

    /**
     * A subscription event of the meet, by type.
     */
    public static class SubscribeEvent {
        private final int type;

        public SubscribeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * A change of the session's connection.
     */
    public static class MeetEvent {
        private final MeetSession.ReconnectState state;

        public MeetEvent(MeetSession.ReconnectState state) {
            this.state = state;
        }

        public MeetSession.ReconnectState getState() {
            return state;
        }
    }
}
