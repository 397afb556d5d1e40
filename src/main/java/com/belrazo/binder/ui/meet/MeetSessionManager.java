package com.belrazo.binder.ui.meet;

import android.text.TextUtils;

/**
 * The meet session live on this device.
 */
public class MeetSessionManager {
    private static final String TAG = "MeetSessionManager";

    /** Makes the panel that shows a shared file. */
    public interface FileShareProvider {
        android.support.v4.app.Fragment createFragment();
    }

    /** Makes the panel that shows a shared screen. */
    public interface ScreenShareProvider {
        android.support.v4.app.Fragment createViewerFragment();
    }

    /** The video sent from this device. */
    public interface VideoSession {
        com.belrazo.meetsdk.CameraInfo getActiveCamera();
    }

    private static MeetSessionManager instance;

    private com.belrazo.core.audio.AudioRoute audioRoute;
    private com.belrazo.binder.ui.meet.video.render.VideoController videoController;
    private VideoSession videoSession;
    private FileShareProvider fileShareProvider;
    private ScreenShareProvider screenShareProvider;
    private android.graphics.Bitmap screenSnapshot;
    private boolean sharingByMe;
    private boolean sharingOpenToAll = true;
    private boolean instantMeet;
    private boolean autoScreenShareRequested;
    private boolean dialInAvailable;
    private boolean uiReady;
    private boolean uiVisible;
    private boolean hostJoined;
    private long callStartTime;

    public static synchronized MeetSessionManager getInstance() {
        if (instance == null) {
            instance = new MeetSessionManager();
        }
        return instance;
    }

    /** Notes a user action in the meet, for the log. */
    public static void trackEvent(String category, String action) {
        com.belrazo.util.Log.i(TAG, "trackEvent: {} - {}", category, action);
    }

    public String getSessionKey() {
        return com.belrazo.meetsdk.engine.MeetEngine.getInstance().getCurrentSessionKey();
    }

    public boolean isHost() {
        return com.belrazo.meetsdk.engine.MeetEngine.getInstance().isHost();
    }

    /** The roster of the live meet; empty when none is live. */
    public java.util.List<com.belrazo.meetsdk.SessionRoster> getRosters() {
        java.util.List<com.belrazo.meetsdk.SessionRoster> rosters = new java.util.ArrayList<>();
        com.belrazo.sdk.meet.model.MeetSession session = com.belrazo.meetsdk.engine.MeetEngine.getInstance().getCurrentSession();
        if (session != null) {
            for (com.belrazo.sdk.meet.model.MeetParticipant participant : session.getParticipants()) {
                com.belrazo.binder.model.entity.RoomUser user = ((com.belrazo.sdk.meet.impl.MeetParticipantImpl) participant).getSessionRoster();
                if (user.isMyself()) {
                    user.setHost(isHost());
                }
                rosters.add(user);
            }
        }
        return rosters;
    }

    /** The current user's roster entry, or null. */
    public com.belrazo.binder.model.entity.RoomUser getMyRoster() {
        for (com.belrazo.meetsdk.SessionRoster roster : getRosters()) {
            com.belrazo.binder.model.entity.RoomUser user = (com.belrazo.binder.model.entity.RoomUser) roster;
            if (user.isMyself()) {
                return user;
            }
        }
        return null;
    }

    /** The users invited who have not joined yet. */
    public java.util.List<String> getPendingInvitees() {
        java.util.List<String> pending = new java.util.ArrayList<>();
        for (com.belrazo.meetsdk.SessionRoster roster : getRosters()) {
            com.belrazo.binder.model.entity.RoomUser user = (com.belrazo.binder.model.entity.RoomUser) roster;
            if (user.getStatus() == com.belrazo.binder.model.entity.RoomUser.Status.WAIT_FOR_RESPONSE) {
                pending.add(user.getUserId());
            }
        }
        return pending;
    }

    /** Whether the current user's audio is joined, by VoIP or by phone. */
    public boolean hasAudioConnected() {
        com.belrazo.binder.model.entity.RoomUser me = getMyRoster();
        return me != null && (me.isVoipJoined() || me.isTelJoined());
    }

    /** What the live meet supports (its session's properties). */
    public com.belrazo.binder.model.entity.MeetInfo getMeetInfo() {
        String key = getSessionKey();
        if (key == null) {
            return null;
        }
        com.belrazo.binder.model.entity.MeetInfo info = new com.belrazo.binder.model.entity.MeetInfo();
        info.setObjectId(key);
        return info;
    }

    /** Where the audio plays; null before the app has a context. */
    public synchronized com.belrazo.core.audio.AudioRoute getAudioRoute() {
        if (audioRoute == null && com.belrazo.binder.ui.app.AppEnvironment.getAppContext() != null) {
            audioRoute = new com.belrazo.core.audio.AudioRoute(com.belrazo.binder.ui.app.AppEnvironment.getAppContext());
        }
        return audioRoute;
    }

    public void setHandsFree(boolean enabled) {
        com.belrazo.core.audio.AudioRoute route = getAudioRoute();
        if (route != null) {
            route.setSpeakerOn(enabled);
        }
    }

    /** The video layout; null while no video session is joined. */
    public com.belrazo.binder.ui.meet.video.render.VideoController getVideoController() {
        return videoController;
    }

    /** The video sent from this device; null while none is. */
    public VideoSession getVideoSession() {
        return videoSession;
    }

    public boolean isVideoSessionJoined() {
        return videoController != null;
    }

    public boolean isMyVideoOn() {
        return videoSession != null && videoSession.getActiveCamera() != null;
    }

    /** The video sent from this device started from the camera: a video session is joined. */
    public void onVideoStarted(final com.belrazo.meetsdk.CameraInfo camera) {
        videoController = new com.belrazo.binder.ui.meet.video.render.VideoController();
        videoSession = new VideoSession() {
            @Override
            public com.belrazo.meetsdk.CameraInfo getActiveCamera() {
                return camera;
            }
        };
    }

    public void onVideoStopped() {
        videoController = null;
        videoSession = null;
    }

    /** A share started: the panel makers of a file or a screen share, and whether it is mine. */
    public void onShareStarted(boolean screen, boolean byMe) {
        sharingByMe = byMe;
        if (screen) {
            screenShareProvider = new ScreenShareProvider() {
                @Override
                public android.support.v4.app.Fragment createViewerFragment() {
                    return new com.belrazo.meetsdk.share.SharePagerFragment();
                }
            };
        } else {
            fileShareProvider = new FileShareProvider() {
                @Override
                public android.support.v4.app.Fragment createFragment() {
                    return new com.belrazo.meetsdk.share.SharePagerFragment();
                }
            };
        }
    }

    public void onShareStopped() {
        fileShareProvider = null;
        screenShareProvider = null;
        sharingByMe = false;
    }

    /** The shared file's panel maker; null while no file is shared. */
    public FileShareProvider getFileShareProvider() {
        return fileShareProvider;
    }

    /** The shared screen's panel maker; null while no screen is shared. */
    public ScreenShareProvider getScreenShareProvider() {
        return screenShareProvider;
    }

    /** The last frame of the shared screen; null while none is shared. */
    public android.graphics.Bitmap getScreenSnapshot() {
        return screenSnapshot;
    }

    public boolean hasActiveShare() {
        return fileShareProvider != null || screenShareProvider != null;
    }

    public boolean hasSharingContent() {
        return hasActiveShare();
    }

    public boolean isSharingInProgress() {
        return hasActiveShare();
    }

    public boolean isSharingByMe() {
        return sharingByMe && hasActiveShare();
    }

    /** Anyone may share, not only the presenter. */
    public boolean isSharingOpenToAll() {
        return sharingOpenToAll;
    }

    /** A meet started on the spot rather than scheduled. */
    public boolean isInstantMeet() {
        return instantMeet;
    }

    public void setInstantMeet(boolean instant) {
        instantMeet = instant;
    }

    /** The meet was started asking to share the screen at once. */
    public boolean isAutoScreenShareRequested() {
        return autoScreenShareRequested;
    }

    /** The meet has dial-in numbers. */
    public boolean isDialInAvailable() {
        return dialInAvailable;
    }

    /** The meet screen is set up. */
    public void markUiReady() {
        uiReady = true;
    }

    public void setUiVisible(boolean visible) {
        uiVisible = visible;
    }

    /** The host is in: the meet has started. */
    public void notifyHostJoined() {
        hostJoined = true;
        trackEvent("Meet", "host joined");
    }

    public void setCallStartTime(long time) {
        callStartTime = time;
    }

    /** The live meet's recording, as the meet engine that makes it names it; 404 while there is none. */
    public void fetchRecordingInfo(com.belrazo.binder.logic.callback.RecordingInfoCallback callback) {
        String recordingId = com.belrazo.meetsdk.engine.MeetEngine.getInstance().getRecordingId();
        if (recordingId == null) {
            callback.onError(404, "no recording");
        } else {
            callback.onSuccess(recordingId, getSessionKey(), com.belrazo.meetsdk.engine.MeetEngine.getInstance().getRecordingUrl());
        }
    }

    /** The meet screen quit: the current user leaves the meet, and its state is dropped. */
    public void onQuit() {
        com.belrazo.sdk.meet.model.MeetSession session = com.belrazo.meetsdk.engine.MeetEngine.getInstance().getCurrentSession();
        if (session != null) {
            session.leave(null);
        }
        fileShareProvider = null;
        screenShareProvider = null;
        screenSnapshot = null;
        sharingByMe = false;
        instantMeet = false;
        videoController = null;
        videoSession = null;
        uiReady = false;
        hostJoined = false;
        callStartTime = 0;
    }

    /** Hears whether a meet started from the call screen started. */
    public interface StartMeetListener {
        void onMeetStarted(String meetId);

        void onMeetStartFailed(int errorCode, String msg);
    }

    private boolean audioOn = true;
    private boolean videoOn;

    /** The media the next meet starts with. */
    public void setMediaOptions(boolean audioOn, boolean videoOn) {
        this.audioOn = audioOn;
        this.videoOn = videoOn;
    }

    /** Whether the next meet starts with the video on; read once, by the meet screen as it opens. */
    public boolean takeVideoOn() {
        boolean on = videoOn;
        videoOn = false;
        return on;
    }

    /** Places a 1:1 call to the peer through the meet manager. */
    public void startCall(String subject, com.belrazo.sdk.common.impl.UserImpl peer,
                          com.belrazo.binder.ui.call.CallHelper.CallOptions options,
                          com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk2.meet.CallSession> callback) {
        trackEvent("Call", "start: " + subject);
        com.belrazo.binder.ui.call.CallOptions.Request request = new com.belrazo.binder.ui.call.CallOptions.Request();
        request.meetRelation = options.binder;
        MeetManager.getInstance().startCall(com.belrazo.binder.ui.app.AppEnvironment.getAppContext(), peer, request, callback);
    }

    /**
     * Starts an instant meet hosted by the current user, with the subject as its topic; agenda,
     * binder name and recording are noted in the log only, since the meet engine keeps none.
     */
    public void startMeet(String subject, String agenda, String binderName, boolean autoScreenShare,
                          boolean recordingEnabled, final StartMeetListener listener) {
        trackEvent("Meet", "start: " + subject + ", recording " + recordingEnabled);
        instantMeet = true;
        autoScreenShareRequested = autoScreenShare;
        MeetManager.getInstance().createMeet(subject, null, new MeetManager.MeetCallback() {
            @Override
            public void onSuccess(String meetId) {
                listener.onMeetStarted(meetId);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                listener.onMeetStartFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Invites people into the live meet: by e-mail, by user id (contacts too) or by unique id.
     * Teams are not invited, since the meet engine invites users only.
     */
    public void inviteMembers(com.belrazo.binder.model.vo.InviteesVO invitees, String message,
                              com.belrazo.meetsdk.MeetCallback<Void> callback) {
        java.util.List<String> userIds = new java.util.ArrayList<>();
        if (invitees.getUserIds() != null) {
            userIds.addAll(invitees.getUserIds());
        }
        if (invitees.getContactIds() != null) {
            userIds.addAll(invitees.getContactIds());
        }
        MeetManager.getInstance().inviteUsers(invitees.getEmails(), userIds, invitees.getUniqueIds(), null, null,
                message, callback);
    }

    public static boolean isInMeet() {
        return MeetManager.isMeetInProgress();
    }

    /** Whether the live session is the one of that session key. */
    public static boolean isCurrentMeet(String sessionKey) {
        return !TextUtils.isEmpty(sessionKey) && sessionKey.equals(MeetManager.getInstance().getCurrentMeetId());
    }
}
