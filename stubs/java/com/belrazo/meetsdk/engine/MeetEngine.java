// Stand-in for the meet audio/video engine, which can't be had here. It carries no media: it keeps
// the rooms of this process in memory (who hosts each room, as the app names the server meet's
// host, who is invited, who has joined and under which name one gave, whose audio is joined or
// muted, whose video is on, the lock, the share, the recording and the live chat) and reports each
// roster change on MeetEvents the way the app's code reads it, and each change of the room itself
// as a SubscribeEvent. Written from its callers (MeetManager, the call sessions, the meet screen's
// presenter).
package com.belrazo.meetsdk.engine;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.ui.meet.MeetEvents;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.recording.RecordingProvider;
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
    /** SubscribeEvent types: the room's lock, share or recording changed; a chat line came. */
    public static final int SESSION_UPDATE = 1028;
    public static final int CHAT_MESSAGE = 1029;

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
     * Opens the room under sessionKey for the local user, who joins it. The room becomes the
     * current one of this process.
     */
    public synchronized MeetSession open(String sessionKey, String userId) {
        return open(sessionKey, userId, null);
    }

    /** Opens the room as open(sessionKey, userId) does, for a user who gives the name to show. */
    public synchronized MeetSession open(String sessionKey, String userId, String name) {
        return open(sessionKey, userId, name, null);
    }

    /** Opens the room as open(sessionKey, userId, name) does; hostId (when known) hosts the room. */
    public synchronized MeetSession open(String sessionKey, String userId, String name, String hostId) {
        Room room = rooms.get(sessionKey);
        if (room == null) {
            room = new Room(sessionKey, hostId);
            rooms.put(sessionKey, room);
        } else if (hostId != null) {
            room.hostId = hostId;
        }
        localUserId = userId;
        current = room;
        setStatus(room, userId, RoomUser.Status.JOINED, name);
        // What the session supports, as the engine hands it to the client SDK's store.
        com.google.gson.JsonObject properties = new com.google.gson.JsonObject();
        properties.addProperty("is_lock_supported", true);
        properties.addProperty("is_recording_restricted", false);
        com.belrazo.isdk.SdkConnection.getInstance().putObject(sessionKey, properties);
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
        return current != null && localUserId.equals(current.hostId);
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
                setStatus(current, address, RoomUser.Status.WAIT_FOR_RESPONSE, null);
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
        join(sessionKey, userId, null);
    }

    /** A user answers and joins the room under sessionKey under the name given (null: none). */
    public synchronized void join(String sessionKey, String userId, String name) {
        Room room = rooms.get(sessionKey);
        if (room != null && !room.ended) {
            setStatus(room, userId, RoomUser.Status.JOINED, name);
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
     * Mutes or unmutes a user's VoIP audio in the current room.
     */
    public synchronized void setMuted(String userId, boolean muted) {
        Entry entry = current == null ? null : current.roster.get(userId);
        if (entry != null && entry.voip) {
            entry.muted = muted;
            postRoster(ROSTER_UPDATE, entry);
        }
    }

    /**
     * Mutes every joined VoIP audio of the current room but the one of exceptUserId.
     */
    public synchronized void muteAll(String exceptUserId) {
        if (current == null) {
            return;
        }
        for (Entry entry : current.roster.values()) {
            if (entry.voip && !entry.muted && !entry.userId.equals(exceptUserId)) {
                entry.muted = true;
                postRoster(ROSTER_UPDATE, entry);
            }
        }
    }

    /**
     * A user's VoIP audio leaves the current room; the user stays in it.
     */
    public synchronized void leaveVoip(String userId) {
        Entry entry = current == null ? null : current.roster.get(userId);
        if (entry != null && entry.voip) {
            entry.voip = false;
            entry.muted = false;
            postRoster(ROSTER_UPDATE, entry);
        }
    }

    /** Whether the user's audio is joined muted in the current room. */
    public synchronized boolean isMuted(String userId) {
        Entry entry = current == null ? null : current.roster.get(userId);
        return entry != null && entry.muted;
    }

    /**
     * Turns a user's video on or off in the current room.
     */
    public synchronized void setVideo(String userId, boolean on) {
        Entry entry = current == null ? null : current.roster.get(userId);
        if (entry != null) {
            entry.video = on;
            postRoster(ROSTER_UPDATE, entry);
        }
    }

    public synchronized boolean isVideoOn(String userId) {
        Entry entry = current == null ? null : current.roster.get(userId);
        return entry != null && entry.video;
    }

    /** Locks the current room against new participants, or opens it again. */
    public synchronized void setLocked(boolean locked) {
        if (current != null) {
            current.locked = locked;
            postSession(SESSION_UPDATE);
        }
    }

    public synchronized boolean isLocked() {
        return current != null && current.locked;
    }

    /**
     * The user shares into the current room: kind names what ("screen", "file", "board",
     * "whiteboard", "weblink", "clip", "item"), name its title. One share at a time.
     */
    public synchronized void startShare(String userId, String kind, String name) {
        if (current != null) {
            current.sharerId = userId;
            current.shareKind = kind;
            current.shareName = name;
            postSession(SESSION_UPDATE);
        }
    }

    public synchronized void stopShare() {
        if (current != null && current.shareKind != null) {
            current.sharerId = null;
            current.shareKind = null;
            current.shareName = null;
            postSession(SESSION_UPDATE);
        }
    }

    /** What is shared in the current room, or null. */
    public synchronized String getShareKind() {
        return current == null ? null : current.shareKind;
    }

    public synchronized String getSharerId() {
        return current == null ? null : current.sharerId;
    }

    /** Moves the current room's recording to the state (STARTED, PAUSED, RESUMED, STOPPED). */
    public synchronized void setRecordingState(RecordingProvider.State state) {
        if (current != null) {
            current.recording = state;
            if (state == RecordingProvider.State.STARTED && current.recordingId == null) {
                current.recordingId = current.key + "-recording";
            }
            postSession(SESSION_UPDATE);
        }
    }

    /** The id of the current room's recording, once one was started; else null. */
    public synchronized String getRecordingId() {
        return current == null ? null : current.recordingId;
    }

    /**
     * Where the current room's recording is kept, once one was started; else null. The stand-in
     * records no media: the address only names the recording.
     */
    public synchronized String getRecordingUrl() {
        return current == null || current.recordingId == null ? null
                : "https://meet.example/recordings/" + current.recordingId;
    }

    public synchronized RecordingProvider.State getRecordingState() {
        return current == null ? RecordingProvider.State.NONE : current.recording;
    }

    /** A line of the current room's live chat, from the user. */
    public synchronized void sendChat(String userId, String text) {
        if (current != null) {
            current.chat.add(new String[]{userId, text});
            postSession(CHAT_MESSAGE);
        }
    }

    /** The current room's live chat: each line as {user id, text}, oldest first. */
    public synchronized List<String[]> getChat() {
        return current == null ? new ArrayList<String[]>() : new ArrayList<>(current.chat);
    }

    /**
     * The host ends the room under sessionKey for everyone: it is gone, and the end is reported.
     */
    public synchronized void end(String sessionKey) {
        Room room = rooms.remove(sessionKey);
        if (room == null || room.ended) {
            return;
        }
        room.ended = true;
        if (current == room) {
            current = null;
        }
        Entry me = room.roster.get(localUserId);
        postRoster(MEET_END, me != null ? me : new Entry(localUserId));
    }

    /** Whether a room is open under sessionKey. */
    public synchronized boolean hasRoom(String sessionKey) {
        return rooms.containsKey(sessionKey);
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

    private void setStatus(Room room, String userId, RoomUser.Status status, String name) {
        Entry entry = room.roster.get(userId);
        if (entry == null) {
            entry = new Entry(userId);
            room.roster.put(userId, entry);
        }
        entry.status = status;
        if (name != null) {
            entry.name = name;
        }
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

    private void postSession(int type) {
        final MeetEvents.SubscribeEvent event = new MeetEvents.SubscribeEvent(type);
        post(new Runnable() {
            @Override
            public void run() {
                MeetEvents.post(event);
            }
        });
    }

    private RoomUser toRoomUser(Entry entry) {
        return new RoomUser(entry.userId, entry.userId.equals(localUserId), entry.status, entry.voip, false)
                .setVoipMuted(entry.muted).setName(entry.name);
    }

    /** The engine reports on the main thread, after the call that caused the change. */
    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static final class Entry {
        final String userId;
        RoomUser.Status status;
        boolean voip;
        boolean muted;
        boolean video;
        String name;

        Entry(String userId) {
            this.userId = userId;
        }
    }

    static final class Room {
        final String key;
        String hostId;
        final Map<String, Entry> roster = new LinkedHashMap<>();
        final List<String[]> chat = new ArrayList<>();
        boolean ended;
        boolean locked;
        String sharerId;
        String shareKind;
        String shareName;
        String recordingId;
        RecordingProvider.State recording = RecordingProvider.State.NONE;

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
