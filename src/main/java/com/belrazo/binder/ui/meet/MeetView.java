/*
 * Declares every update a presenter can push to the live meet screen: meet end and session end,
 * info, host role and presenter changes, sharing and share-button state, audio routing and voice
 * progress, peer presence, call state, timer ticks, chat badge, org id and meet link, lock and
 * recording indicators, toasts and errors. Of its methods, only setChatBadge declares a checked
 * exception, so the caller of that method must handle ChatShownException.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * The live meet screen as its presenter drives it.
 */
public interface MeetView {

    /** Thrown by setChatBadge while the chat is open, so the messages count as read. */
    class ChatShownException extends Exception {
        /**
         * The message is passed to Exception as its detail text; the class adds no fields.
         */
        public ChatShownException(String message) {
            super(message);
        }
    }

    void showProgress();

    void onMeetEnded();

    void onSessionTerminated();

    void onMeetInfoUpdated();

    void onHostStateChanged(boolean isHost);

    void onRoleChanged(boolean isHost);

    void onPresenterChanged(RoomUser presenterUser);

    void showParticipantControl();

    void onFileShareJoined();

    void onFileShareEnded();

    void onScreenShareJoined();

    void refreshSharing();

    void updateShareButton(boolean sharing);

    void setShareButtonEnabled(boolean enabled);

    void showVoiceProgress();

    void hideVoiceProgress();

    void checkAudioOptions(boolean show);

    void setAudioButtonStatus(RoomUser roster);

    void updateAudioRoute(boolean speaker, boolean bluetooth, boolean headset);

    void setHandsFree(boolean enabled);

    void hidePeerUnavailable();

    void showPeerOffline(String name, int presence);

    void onCallStateChanged(CallState state);

    void setCalleeName(String name);

    void setCalleeAvatar(String path, String name);

    void setCallId(String callId);

    void onTimerTick(long elapsed, long start, long now);

    /**
     * This is the one view method that can fail back to the presenter, so its call must sit in a
     * try that catches ChatShownException.
     */
    void setChatBadge(int count) throws ChatShownException;

    void setOrgId(String orgId);

    void setMeetLink(String meetLink);

    void showLockIndicator(boolean locked);

    void setRecordingState(MeetSession.RecordingStatus status);

    void showToast(int resId);

    void showErrorMessage(int errorCode, String message);

    void handleError(MeetError error);
}
