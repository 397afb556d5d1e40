/*
 * Presents the live meet screen: attachView binds a MeetView, registers for MeetEvents and picks
 * up any 1:1 call session from CallManager, then pushes the current state to the view. The public
 * methods forward user actions to MeetEngine and MeetSessionManager and update the view where one
 * is attached. Engine changes arrive through the @Subscribe handlers and call changes through the
 * CallSession.Listener methods. detachView only drops the view, so events keep arriving; cleanup
 * unregisters and releases the call session.
 */
package com.belrazo.binder.ui.meet;

import android.media.projection.MediaProjection;
import android.text.TextUtils;

import com.belrazo.binder.common.event.ContactsEvent;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.share.ShareContent;
import com.belrazo.binder.features.MeetFeatures;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderResourceSet;
import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.interactor.BinderApi4Impl;
import com.belrazo.binder.ui.call.session.CallManager;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.meetsdk.CameraInfo;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.belrazo.meetsdk.recording.RecordingProvider;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The live meet screen's presenter: drives the meet engine's session of the meet (or the 1:1 call
 * that CallManager holds) and tells the MeetView each change the engine reports.
 */
public class MeetPresenterImpl implements MeetPresenter, CallSession.Listener {
    private static final String TAG = "MeetPresenterImpl";
    /** ContactsEvent type of the contacts InviteActivity picked to invite into the live meet. */
    private static final int INVITE_TO_MEET = 137;

    /**
     * Null between detachView and the next attachView; every later use checks for null (or uses
     * instanceof), since events and callbacks can arrive while no view is attached.
     */
    private MeetView view;
    /**
     * Non-null only when attachView found a CallManager session, which marks the screen as a 1:1
     * call; it decides the participant control and the path endOrLeaveMeet takes.
     */
    private CallSession callSession;
    /**
     * Keeps a later attachView from registering for MeetEvents a second time, since detachView
     * leaves the registration in place; only cleanup clears it.
     */
    private boolean registered;
    /**
     * Chat lines from others not yet read; onSessionEvent counts them only while a view is
     * attached.
     */
    private int unreadChat;

    @Override
    public void attachView(Object meetView) {
        // The cast throws ClassCastException for anything that is not a MeetView.
        view = (MeetView) meetView;
        if (!registered) {
            MeetEvents.register(this);
            registered = true;
        }
        // Read on every attach, so a call that began or ended while detached is picked up.
        callSession = CallManager.getInstance().getCurrentSession();
        if (callSession != null) {
            // Routes the call's state changes to onCallStateChanged and onCallSessionEnded.
            callSession.setListener(this);
            User peer = callSession.getPeer();
            if (peer instanceof UserImpl) {
                view.setCalleeName(NameUtils.getDisplayName(((UserImpl) peer).getUserObject()));
            }
        } else {
            // Only a meet without a 1:1 call gets the participant control.
            view.showParticipantControl();
        }
        String key = MeetSessionManager.getInstance().getSessionKey();
        view.setCallId(key);
        if (key != null) {
            view.setMeetLink("https://" + ChatClientDelegateImpl.getInstance().getBaseDomain()
                    + "/meet?action=join&sessioncode=" + key);
        }
        refresh();
        // The video the meet was started with (MeetHelper, the call-now screen).
        if (MeetSessionManager.getInstance().takeVideoOn() && isVideoEnabled()) {
            startVideo(MXCamerasUtil.getFrontCameraId());
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        if (registered) {
            MeetEvents.unregister(this);
            registered = false;
        }
        if (callSession != null) {
            callSession.setListener(null);
            callSession = null;
        }
        view = null;
    }

    @Override
    public void resume() {
        refresh();
    }

    /**
     * Pushes the audio button (only when the current user is on the roster), the lock indicator
     * and the recording state; does nothing while detached.
     */
    private void refresh() {
        if (view == null) {
            return;
        }
        RoomUser me = getMyRoster();
        if (me != null) {
            view.setAudioButtonStatus(me);
        }
        view.showLockIndicator(isMeetLocked());
        view.setRecordingState(toRecordingStatus(getRecordingState()));
    }

    private static String myId() {
        return SdkProvider.getBinderSdk().getUserId();
    }

    @Override
    public boolean isHost() {
        return MeetSessionManager.getInstance().isHost();
    }

    @Override
    public RoomUser getMyRoster() {
        return MeetSessionManager.getInstance().getMyRoster();
    }

    @Override
    public boolean isMeetLocked() {
        return MeetEngine.getInstance().isLocked();
    }

    @Override
    public void lockMeet() {
        // trackEvent only writes the action to the log.
        MeetSessionManager.trackEvent("Meet", "lock");
        MeetEngine.getInstance().setLocked(true);
    }

    @Override
    public void unlockMeet() {
        MeetSessionManager.trackEvent("Meet", "unlock");
        MeetEngine.getInstance().setLocked(false);
    }

    @Override
    public boolean isAudioEnabled() {
        // Audio counts as available when either VoIP or dial-in is enabled.
        return MeetFeatures.isVoipEnabled() || MeetFeatures.isDialInEnabled();
    }

    @Override
    public boolean isAudioJoined() {
        return MeetSessionManager.getInstance().hasAudioConnected();
    }

    @Override
    public void joinVoip(boolean muted) {
        if (view != null) {
            // The progress shown here is hidden by onRosterEvent once the current user's roster
            // entry changes.
            view.showVoiceProgress();
        }
        MeetEngine.getInstance().joinVoip(MeetSessionManager.getInstance().getSessionKey(), myId());
        // The mute is sent after the join, so the user is in the audio before being muted.
        if (muted) {
            MeetEngine.getInstance().setMuted(myId(), true);
        }
    }

    @Override
    public void muteSelf() {
        MeetEngine.getInstance().setMuted(myId(), true);
    }

    @Override
    public void unmuteSelf() {
        MeetEngine.getInstance().setMuted(myId(), false);
    }

    @Override
    public void muteAll() {
        MeetEngine.getInstance().muteAll(myId());
    }

    @Override
    public void leaveAudio() {
        MeetEngine.getInstance().leaveVoip(myId());
    }

    @Override
    public boolean isVideoEnabled() {
        return MeetFeatures.isVideoEnabled();
    }

    @Override
    public void startVideo(int cameraId) {
        // Back-facing only when cameraId is not -1 and matches the back camera's id; e.g. cameraId
        // -1 gives Front even if getBackCameraId also returns -1.
        CameraInfo.Facing facing = cameraId != -1 && cameraId == MXCamerasUtil.getBackCameraId()
                ? CameraInfo.Facing.Back : CameraInfo.Facing.Front;
        MeetEngine.getInstance().setVideo(myId(), true);
        // Stores the camera in MeetSessionManager, which makes isMyVideoOn and
        // isVideoSessionJoined true.
        MeetSessionManager.getInstance().onVideoStarted(new CameraInfo(cameraId, facing));
        // Only views that are also VideoFragment.Listener hear of the video; a null view fails the
        // instanceof.
        if (view instanceof VideoFragment.Listener) {
            ((VideoFragment.Listener) view).onVideoJoined();
        }
    }

    @Override
    public void stopVideo() {
        MeetEngine.getInstance().setVideo(myId(), false);
        MeetSessionManager.getInstance().onVideoStopped();
        if (view instanceof VideoFragment.Listener) {
            ((VideoFragment.Listener) view).onVideoLeft();
        }
    }

    @Override
    public boolean isFileSharing() {
        // Any share kind other than "screen" counts as a file share, e.g. "board", "whiteboard",
        // "weblink", "clip" and "item".
        String kind = MeetEngine.getInstance().getShareKind();
        return kind != null && !"screen".equals(kind);
    }

    @Override
    public boolean isScreenSharing() {
        return "screen".equals(MeetEngine.getInstance().getShareKind());
    }

    @Override
    public boolean isSharingByMe() {
        return TextUtils.equals(myId(), MeetEngine.getInstance().getSharerId());
    }

    /**
     * Sends the kind and name to the engine and marks the share as the current user's; "screen"
     * makes MeetSessionManager hold a screen-share panel maker and tells the view
     * onScreenShareJoined, every other kind a file-share panel maker and onFileShareJoined.
     */
    private void share(String kind, String name) {
        boolean screen = "screen".equals(kind);
        MeetEngine.getInstance().startShare(myId(), kind, name);
        MeetSessionManager.getInstance().onShareStarted(screen, true);
        if (view != null) {
            view.updateShareButton(true);
            if (screen) {
                view.onScreenShareJoined();
            } else {
                view.onFileShareJoined();
            }
        }
    }

    /**
     * Stops whatever share is running, screen or file, and tells the view onFileShareEnded in both
     * cases; the callback, when given, hears onCompleted with null right after.
     */
    private void endShare(MeetCallback<Void> callback) {
        MeetEngine.getInstance().stopShare();
        MeetSessionManager.getInstance().onShareStopped();
        if (view != null) {
            view.updateShareButton(false);
            view.onFileShareEnded();
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void startScreenSharing(MediaProjection projection) {
        share("screen", null);
    }

    @Override
    public void stopScreenSharing(MeetCallback<Void> callback) {
        endShare(callback);
    }

    @Override
    public void startFileSharing(String name, String path) {
        share("file", name);
    }

    @Override
    public void startFilesSharing(String name, List<BinderFile> files) {
        share("file", name);
    }

    @Override
    public void startBoardSharing(String boardId) {
        // The board id goes to the engine as the share's name.
        share("board", boardId);
    }

    @Override
    public void startWhiteboardSharing(String name) {
        share("whiteboard", name);
    }

    @Override
    public void startWebLinkSharing(String name, String url) {
        share("weblink", name);
    }

    @Override
    public void startClipSharing(ShareContent.Clip clip, String name) {
        share("clip", name);
    }

    @Override
    public void startItemSharing(ShareContent.Item item) {
        share("item", null);
    }

    @Override
    public void startBinderItemSharing(BinderResource resource, BinderResourceSet resourceSet) {
        share("item", null);
    }

    @Override
    public void stopFileSharing(MeetCallback<Void> callback) {
        endShare(callback);
    }

    @Override
    public void stopSharing(boolean screen) {
        endShare(null);
    }

    @Override
    public void notifyShareFileAdded() {
        // Only writes the event to the log.
        MeetSessionManager.trackEvent("Recording", "share file added");
    }

    @Override
    public boolean isRecording() {
        RecordingProvider.State state = getRecordingState();
        // STARTED and RESUMED count as recording; PAUSED, STOPPED and null do not.
        return state == RecordingProvider.State.STARTED || state == RecordingProvider.State.RESUMED;
    }

    @Override
    public RecordingProvider.State getRecordingState() {
        return MeetEngine.getInstance().getRecordingState();
    }

    @Override
    public void startOrResumeRecording() {
        MeetEngine.getInstance().setRecordingState(getRecordingState() == RecordingProvider.State.PAUSED
                ? RecordingProvider.State.RESUMED : RecordingProvider.State.STARTED);
    }

    @Override
    public void stopRecording() {
        MeetEngine.getInstance().setRecordingState(RecordingProvider.State.STOPPED);
    }

    /**
     * STARTED or RESUMED gives Started, PAUSED gives Paused, and anything else, null included,
     * gives None.
     */
    private static MeetSession.RecordingStatus toRecordingStatus(RecordingProvider.State state) {
        if (state == RecordingProvider.State.STARTED || state == RecordingProvider.State.RESUMED) {
            return MeetSession.RecordingStatus.Started;
        }
        return state == RecordingProvider.State.PAUSED ? MeetSession.RecordingStatus.Paused : MeetSession.RecordingStatus.None;
    }

    @Override
    public void markChatRead() {
        unreadChat = 0;
        showChatBadge();
    }

    /**
     * setChatBadge throws ChatShownException while the chat is open; the count is then reset
     * instead of shown. Does nothing while detached, but the count is kept.
     */
    private void showChatBadge() {
        if (view == null) {
            return;
        }
        try {
            view.setChatBadge(unreadChat);
        } catch (MeetView.ChatShownException e) {
            // The chat is open: the lines count as read.
            unreadChat = 0;
        }
    }

    /**
     * The host ends the meet for everyone, others leave it; a 1:1 call is hung up, which ends it
     * (the server is told). The engine reports the end, which closes the screen.
     */
    @Override
    public void endOrLeaveMeet() {
        if (callSession != null) {
            // The server is told the meet no longer runs before the call is hung up, using the
            // session key that is still current.
            new BinderApi4Impl().markMeetRunning(MeetSessionManager.getInstance().getSessionKey(), false);
            callSession.hangup(null);
        } else if (isHost()) {
            MeetManager.getInstance().endMeet();
        } else {
            com.belrazo.sdk.meet.model.MeetSession session = MeetEngine.getInstance().getCurrentSession();
            // With no session left on the engine, leaving does nothing.
            if (session != null) {
                session.leave(null);
            }
        }
    }

    @Subscribe
    public void onRosterEvent(MeetEvents.RosterEvent event) {
        if (view == null) {
            return;
        }
        // Events of type 1027 tell the view the meet ended and skip the roster update.
        if (event.getEventType() == 1027) {
            view.onMeetEnded();
            return;
        }
        // Only the current user's own roster change clears the voice progress joinVoip showed and
        // refreshes the audio button.
        if (event.roster.isMyself()) {
            view.hideVoiceProgress();
            view.setAudioButtonStatus(getMyRoster());
        }
    }

    @Subscribe
    public void onSessionEvent(MeetEvents.SubscribeEvent event) {
        if (view == null) {
            return;
        }
        if (event.getType() == MeetEngine.CHAT_MESSAGE) {
            List<String[]> chat = MeetEngine.getInstance().getChat();
            // Adds one unread line per chat event, and only when the newest chat entry's first
            // field is not the current user's id; an empty chat adds nothing.
            if (!chat.isEmpty() && !myId().equals(chat.get(chat.size() - 1)[0])) {
                unreadChat++;
                showChatBadge();
            }
        } else if (event.getType() == MeetEngine.SESSION_UPDATE) {
            // A session update refreshes the lock indicator and recording state but not the audio
            // button.
            view.showLockIndicator(isMeetLocked());
            view.setRecordingState(toRecordingStatus(getRecordingState()));
        }
    }

    /** The contacts picked on the invite screen the meet screen opened: invited into the meet. */
    @Subscribe
    public void onContactsEvent(ContactsEvent event) {
        // Ignores contact events of other types and ones with no contacts.
        if (event.getType() != INVITE_TO_MEET || event.getContacts() == null) {
            return;
        }
        List<String> userIds = new ArrayList<>();
        List<String> emails = new ArrayList<>();
        // Each one by user id, else by email, as the call sessions invite a peer.
        for (ContactInfo contact : event.getContacts()) {
            Object entity = contact.getEntity();
            // A member with a non-empty user id is invited by that id; otherwise the contact's
            // email is used, and a contact with neither is skipped, so both lists may end up
            // empty.
            if (entity instanceof BaseMember && !TextUtils.isEmpty(((BaseMember) entity).getUserId())) {
                userIds.add(((BaseMember) entity).getUserId());
            } else if (!TextUtils.isEmpty(contact.getEmail())) {
                emails.add(contact.getEmail());
            }
        }
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(userIds);
        invitees.setEmails(emails);
        // MeetSessionManager adds any contact ids to the user ids and hands them to
        // MeetManager.inviteUsers with no message.
        MeetSessionManager.getInstance().inviteMembers(invitees, null, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "invited {} {}", userIds, emails);
            }

            @Override
            public void onFailed(MeetError error) {
                // The failure reaches the user only while a view is attached.
                if (view != null) {
                    view.showErrorMessage(error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void onCallStateChanged(CallState state) {
        if (view != null) {
            view.onCallStateChanged(state);
        }
    }

    @Override
    public void onCallSessionEnded(CallSession session) {
        if (view != null) {
            view.onSessionTerminated();
        }
    }
}
