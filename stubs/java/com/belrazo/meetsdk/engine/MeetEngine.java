// Stand-in for the meet audio/video engine, which can't be had here. It carries no media: it keeps
// the rooms of this process in memory (who hosts each room, who is invited, who has joined, whose
// audio is joined) and reports each roster change on MeetEvents the way the app's code reads it.
// Written from its callers (MeetManager, the call sessions).
package com.belrazo.meetsdk.engine;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.ui.meet.MeetEvents;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MeetEngine {

    /** Roster event types as MeetEvents.RosterEvent carries them. */
    static final int ROSTER_ENTER = 1025;
    static final int ROSTER_UPDATE = 1026;
    static final int MEET_END = 1027;

    private static final MeetEngine INSTANCE = new MeetEngine();

    private final Map<String, Room> rooms = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String localUserId;
    private Room current;

    private MeetEngine() {
    }

    public static MeetEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the room under sessionKey for the local user, who joins it; the user who opens a room
     * first hosts it. The room becomes the current one of this process.
     */
    public synchronized MeetSession open(String sessionKey, String userId) {
        Room room = rooms.get(sessionKey);
        if (room == null) {
            room = new Room(sessionKey, userId);
            rooms.put(sessionKey, room);
        }
        localUserId = userId;
        current = room;
        setStatus(room, userId, RoomUser.Status.JOINED);
        return new Session(room);
    }

    /**
     * The session key of the current room, or null when no room is open.
     */
    public synchronized String getCurrentSessionKey() {
        return current == null ? null : current.key;
    }

    /**
     * The local user's view of the current room, or null when no room is open.
     */
    public synchronized MeetSession getCurrentSession() {
        return current == null ? null : new Session(current);
    }

    /**
     * Whether the local user hosts the current room.
     */
    public synchronized boolean isHost() {
        return current != null && current.hostId.equals(localUserId);
    }

    /**
     * Adds each address (user id, email or unique id) to the current room's roster as invited.
     * Fails when no room is open.
     */
    public synchronized void invite(Collection<String> addresses, final MeetCallback<Void> callback) {
        if (current == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed(new MeetError(404, "no meet in progress"));
                    }
                }
            });
            return;
        }
        for (String address : addresses) {
            if (address != null && !current.roster.containsKey(address)) {
                setStatus(current, address, RoomUser.Status.WAIT_FOR_RESPONSE);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * A user answers and joins the room under sessionKey.
     */
    public synchronized void join(String sessionKey, String userId) {
        Room room = rooms.get(sessionKey);
        if (room != null && !room.ended) {
            setStatus(room, userId, RoomUser.Status.JOINED);
        }
    }

    /**
     * A joined user's audio connects over VoIP.
     */
    public synchronized void joinVoip(String sessionKey, String userId) {
        Room room = rooms.get(sessionKey);
        Entry entry = room == null ? null : room.roster.get(userId);
        if (entry != null && !room.ended) {
            entry.voip = true;
            postRoster(ROSTER_UPDATE, entry);
        }
    }

    /**
     * A user leaves the room. When the local user leaves, the meet ends for this process.
     */
    synchronized void leave(Room room, String userId) {
        Entry entry = room.roster.remove(userId);
        if (entry == null || room.ended) {
            return;
        }
        if (userId.equals(localUserId)) {
            room.ended = true;
            rooms.remove(room.key);
            if (current == room) {
                current = null;
            }
            postRoster(MEET_END, entry);
        }
    }

    private void setStatus(Room room, String userId, RoomUser.Status status) {
        Entry entry = room.roster.get(userId);
        if (entry == null) {
            entry = new Entry(userId);
            room.roster.put(userId, entry);
        }
        entry.status = status;
        postRoster(ROSTER_ENTER, entry);
    }

    private void postRoster(int type, Entry entry) {
        final MeetEvents.RosterEvent event = new MeetEvents.RosterEvent(type, toRoomUser(entry));
        post(new Runnable() {
            @Override
            public void run() {
                MeetEvents.post(event);
            }
        });
    }

    private RoomUser toRoomUser(Entry entry) {
        return new RoomUser(entry.userId, entry.userId.equals(localUserId), entry.status, entry.voip, false);
    }

    /** The engine reports on the main thread, after the call that caused the change. */
    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static final class Entry {
        final String userId;
        RoomUser.Status status;
        boolean voip;

        Entry(String userId) {
            this.userId = userId;
        }
    }

    static final class Room {
        final String key;
        final String hostId;
        final Map<String, Entry> roster = new LinkedHashMap<>();
        boolean ended;

        Room(String key, String hostId) {
            this.key = key;
            this.hostId = hostId;
        }
    }

    /** The local user's view of one room. */
    private final class Session implements MeetSession {
        private final Room room;

        Session(Room room) {
            this.room = room;
        }

        @Override
        public List<MeetParticipant> getParticipants() {
            synchronized (MeetEngine.this) {
                List<MeetParticipant> participants = new ArrayList<>();
                for (Entry entry : room.roster.values()) {
                    participants.add(new MeetParticipantImpl(toRoomUser(entry), null));
                }
                return participants;
            }
        }

        @Override
        public void leave(final ApiCallback<String> callback) {
            MeetEngine.this.leave(room, localUserId);
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCompleted(room.key);
                    }
                }
            });
        }
    }
}
