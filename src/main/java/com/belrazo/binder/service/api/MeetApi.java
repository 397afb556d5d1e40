/*
 * Declares the meeting service. After init with an SDK client and the status and participant
 * listeners, callers can read meeting state and register further entity, binder and permission
 * listeners. Actions such as joining, leaving, ending, recording, muting, locking and changing
 * settings report through BaseApi callbacks. The nested listener interfaces carry pushed events
 * about connection and recording status, participants, meeting items and permissions.
 */
package com.belrazo.binder.service.api;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.MeetItem;
import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderCallback;
import com.belrazo.isdk.SdkClient;
import com.belrazo.meetsdk.MeetPermission.MeetEvent;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.meetsdk.config.MeetConfig;

import java.util.List;
import java.util.Map;

/**
 * Meet API
 *
 */
public interface MeetApi extends BaseApi {
    /**
     * The SDK client and the two main listeners are passed in together here, rather than added
     * later one by one.
     */
    void init(SdkClient client, MeetStatusListener meetListener, MeetParticipantListener participantListener);

    void cleanup();

    String getMeetId();

    BinderObject getBinder();

    Attachment getMeetAttachment();

    List<MeetItem> getItems();

    Attachment findAttachment(String attachmentId);

    MeetSession getCurrentSession();

    MeetSession getSessionById(final String id);

    List<MeetSession> getParticipants();

    MeetSession getSharingSession();

    MeetSession getPinnedSession();

    /**
     * Entity listeners have a matching remove method, but binder callbacks and permission
     * listeners can only be added through this interface.
     */
    void addEntityListener(MeetEntityListener listener);

    void removeEntityListener(MeetEntityListener listener);

    void addBinderCallback(BinderCallback callback);

    void addPermissionListener(MeetPermissionListener listener);

    void fetchMeetId(Callback<String> callback);

    void joinMeet(Callback<Void> callback);

    void leaveMeet(Callback<Void> callback);

    void endMeet(Callback<Void> callback);

    void reconnect(Callback<Void> callback);

    void recreateMeet(final Callback<Boolean> callback);

    void checkRecording(final Callback<Boolean> callback);

    void record(final MeetConfig.Option option, final Callback<String> callback);

    void setRecording(boolean isOn, final Callback<Boolean> callback);

    /**
     * mute and unmute act on a given MeetSession and report a Boolean result through the callback.
     */
    void mute(final MeetSession session, final Callback<Boolean> callback);

    void unmute(final MeetSession session, final Callback<Boolean> callback);

    void lockMeet(Callback<Boolean> callback);

    /**
     * Unlike joinMeet, this takes the meeting id, topic and session key explicitly and returns a
     * String through the callback.
     */
    void startMeet(final String meetId, final String topic, final String sessionKey, final Callback<String> callback);

    void fetchParticipants(Callback<List<EntityBase>> callback);

    void updateMeet(final String meetId, final int meetType, final long eventTime, final Callback<Void> callback);

    void setTitle(String title, String password);

    void changeRole(RoomUser user, Callback<Void> callback);

    void setPassword(String password, Callback<Void> callback);

    void addItems(List<MeetItem> addingItems, final Callback<Void> callback);

    /**
     * Every list of user ids, the page assignment map and the passcode travel in a single call
     * with one callback.
     */
    void updateSettings(final List<String> notifiedUsers, final List<String> allowViewUsers, List<String> allowUploadUsers,
                        List<String> canAddUsers, final Map<String, List<String>> assignedPages, String passcode, Callback<Void> callback);

    /**
     * The state queries below return at once as plain values, unlike the callback-based actions
     * above.
     */
    boolean isReady();

    boolean isLeft();

    boolean isLocked();

    boolean isJoined();

    boolean isUCMeet();

    boolean isOwner();

    boolean isConnected();

    boolean isMuted();

    boolean isVideoOn();

    boolean isAudioOn();

    boolean isSharing();

    List<EntityBase> getParticipantAttachments();

    int getLayout();

    String getSessionKey();

    MeetSession getSession(long idLo);

    /**
     * Set once through init, it reports participant sessions joining, leaving or changing, and
     * also meeting start and end.
     */
    interface MeetParticipantListener {
        void onParticipantJoined(MeetSession participant);

        void onParticipantLeft(MeetSession leftParticipant);

        void onParticipantUpdated(MeetSession participant);

        void onMeetStarted();

        void onMeetEnded();
    }

    /**
     * Also set through init, it reports connection, error, mute, elapsed-time and recording
     * changes for the meeting as a whole.
     */
    interface MeetStatusListener {
        void onStatusChanged(int status);

        void onConnected();

        void onDisconnected();

        void onError(String errorMsg);

        void onMuted();

        void onUnmuted();

        void onTimeChanged(long second);

        void onReconnecting();

        void onRecordingStarted();

        void onRecordingStopped();
    }

    /**
     * MeetItem events come one at a time, while attachment events come as lists.
     */
    interface MeetEntityListener {
        void onItemAdded(MeetItem item);

        void onItemsAdded(List<Attachment> attachments);

        void onItemChanged(MeetItem item);

        void onItemRemoved(MeetItem item);

        void onItemsRemoved(List<Attachment> attachments);
    }

    /**
     * Receives MeetEvent values from the meet SDK's MeetPermission as each is granted or revoked.
     */
    interface MeetPermissionListener {
        void onPermissionGranted(MeetEvent event);

        void onPermissionRevoked(MeetEvent event);
    }
}
