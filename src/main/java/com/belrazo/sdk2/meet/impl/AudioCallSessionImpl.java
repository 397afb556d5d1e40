/*
 * Runs a two-party audio call on top of a meet session and the user's binder. The constructor
 * registers for meet events and fetches the binder through a BinderControllerImpl. As host, it
 * also starts the outgoing call and invites the peer: a binder invitation first, then a meet
 * invitation after either outcome. Roster events, binder loads and reconnects move callState
 * through CONNECTING and CONNECTED, and a third participant turns the call into a meet and ends it
 * here. Hangup, the no-answer timeout and member removal set CANCELED, NO_ANSWER or DECLINED
 * before the base hangup runs. onSessionEnded reports the final state, and release unregisters
 * events and drops the interactor.
 */
package com.belrazo.sdk2.meet.impl;

import android.os.Handler;
import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderApi3;
import com.belrazo.binder.service.BinderControllerImpl;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.ui.meet.MeetEvents;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.AbsCallSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of Belrazo Audio CallSession interface
 */

public class AudioCallSessionImpl extends AbsCallSession {

    private static final String TAG = AudioCallSessionImpl.class.getSimpleName();

    /**
     * Fallback for getPeer when the base class has no peer, and the target of both invitations
     * sent by the host.
     */
    private final User defaultPeer;

    private final Meet meet;
    /**
     * Stays null until something assigns it, and release sets it back to null; onSessionEnded
     * treats null like a live call and turns it into ENDED.
     */
    private CallState callState;
    /**
     * Set to null by releaseInteractor, so the switch and invite paths that check it do nothing
     * once it has been released.
     */
    private BinderApi3 interactor;
    private final Binder3 userBinder;
    /**
     * Keeps release from unregistering from MeetEvents a second time.
     */
    private boolean subscribed;
    /**
     * A Handler built with no Looper argument binds to the constructing thread's looper, so the
     * no-answer work posted here runs on that thread.
     */
    private Handler handler = new Handler();

    public AudioCallSessionImpl(User peer, Meet meet,
            MeetSession meetSession) {
        super(meetSession);

        this.defaultPeer = peer;
        this.meet = meet;

        // Registration lets both @Subscribe methods receive roster and meet events; the flag lets
        // release undo it exactly once.
        MeetEvents.register(this);
        subscribed = true;

        // The cast assumes the Meet passed in is a MeetImpl; any other implementation throws
        // ClassCastException here.
        userBinder = ((MeetImpl) meet).getUserBinder();
        interactor = new BinderControllerImpl();
        // Of all these callbacks, only binder updated, binder loaded and members removed react;
        // each of the others is empty.
        interactor.setBinderListener(new BinderApi3.BinderListener() {
            @Override
            public void onMemberInfoChanged(BinderApi3.MemberInfo memberInfo) {

            }

            @Override
            public void onBinderReset() {

            }

            @Override
            public void onBinderUpdated() {
                checkPeerJoined();
            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onMemberSequenceChanged(BinderMember member, long cursorPosition) {

            }

            @Override
            public void onMembersRemoved(List<BinderMember> members) {
                // A host still in the call with fewer than two joined users reports DECLINED and
                // hangs up. The call goes to super.hangup because this class's own hangup would
                // overwrite DECLINED with CANCELED under the same condition.
                if (MeetManager.getInstance().isHost()) {
                    if (getJoinedUserCount() < 2 && isInCall()) {
                        callState = CallState.DECLINED;
                        if (listener != null) {
                            listener.onCallStateChanged(callState);
                        }
                        AudioCallSessionImpl.super.hangup(null);
                    }
                }
            }

            @Override
            public void onMembersChanged(List<BinderMember> members) {
            }

            @Override
            public void onBinderSynced() {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onMembersAdded(List<BinderMember> members) {
            }

            @Override
            public void onBinderLoadFailed(int errCode, String errMsg) {

            }

            @Override
            public void onBinderLoaded(boolean isRefresh) {
                checkPeerJoined();
            }

            @Override
            public void onMembersRemoveFailed(int errCode, String errMsg) {

            }

            @Override
            public void onBinderDeleteFailed(int errCode, String errMsg) {

            }
        });

        // No callback is passed here, so load results arrive through onBinderLoaded above, which
        // runs checkPeerJoined.
        interactor.fetchBinder(userBinder, null);

        if (MeetManager.getInstance().isHost()) {
            // it's initialize by the current user
            onOutgoingCallStarted();
            // The peer is invited only when the binder exists and has zero members; a null binder
            // or one that already has members gets no invitation.
            if (userBinder != null && userBinder.getMemberCount() == 0) {
                sendBinderInvitation(defaultPeer);
            }
        } else {
            // be initialized by the peer
            callState = CallState.CONNECTED;
        }
    }

    /**
     * Looks only at the first participant whose roster is not the current user, because the loop
     * breaks there even if that peer has not joined. It reports CONNECTED when that peer has
     * joined by VoIP or telephone, and skips participants with no roster.
     */
    private void checkPeerJoined() {
        if (meetSession == null) {
            Log.w(TAG, "checkPeerJoined: no meet session");
            return;
        }
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            for (MeetParticipant participant : participants) {
                // The cast assumes every participant is a MeetParticipantImpl.
                RoomUser roomUser = ((MeetParticipantImpl) participant).getSessionRoster();
                if (roomUser != null && !roomUser.isMyself()) {
                    boolean isVoipJoined = roomUser.isVoipJoined();
                    boolean isTelJoined = roomUser.isTelJoined();
                    Log.i(TAG, "checkPeerJoined: isVoipJoined={}, isTelJoined={}", isVoipJoined, isTelJoined);
                    if (isVoipJoined || isTelJoined) {
                        callState = CallState.CONNECTED;
                        if (listener != null) {
                            listener.onCallStateChanged(callState);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Writes the binder property API_MXCallFlag as "false", and releases the interactor only on
     * success; on error the interactor is kept and only logged. It does nothing if the interactor
     * is already gone.
     */
    private void requestSwitchToMeet() {
        if (interactor != null) {
            Map<String, String> properties = new HashMap<>();
            properties.put("API_MXCallFlag", Boolean.FALSE.toString());
            interactor.updateProperties(properties, new BaseApi.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "switchToMeet: completed");
                    releaseInteractor();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Safe to call repeatedly: the null check turns later calls into no-ops.
     */
    private void releaseInteractor() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public CallState getCallState() {
        return callState;
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    public User getPeer() {
        User peer = super.getPeer();
        if (peer == null) {
            peer = defaultPeer;
        }
        return peer;
    }

    @Override
    public void hangup(final ApiCallback<String> callback) {
        // Only a host with fewer than two joined users records CANCELED; in every other case this
        // method leaves callState unchanged and simply delegates.
        if (MeetManager.getInstance().isHost() && getJoinedUserCount() < 2) {
            // current user is going to cancel the call
            callState = CallState.CANCELED;
            if (listener != null) {
                listener.onCallStateChanged(callState);
            }
        }
        super.hangup(callback);
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded: mCallState={}", callState);

        // CONNECTED, CONNECTING and null become ENDED, while an ending state already set elsewhere
        // (CANCELED, DECLINED, NO_ANSWER) is kept as the final state.
        if (callState == null ||
                callState == CallState.CONNECTED || callState == CallState.CONNECTING) {
            callState = CallState.ENDED;
        }

        if (listener != null) {
            // NO_ANSWER is not sent again because onNoAnswerTimeout already reported it;
            // onCallSessionEnded still fires for every state.
            if (callState != CallState.NO_ANSWER) {
                listener.onCallStateChanged(callState);
            }
            listener.onCallSessionEnded(this);
        }

        // Release happens after the listener calls, so the listener still sees the final callState
        // before it is reset to null.
        release();
    }

    @Subscribe
    public void onSubscribeEvent(MeetEvents.RosterEvent event) {
        switch (event.getEventType()) {
            case 1025:
                int joinedUserCount = getJoinedUserCount();
                Log.d(TAG, "Callback_onUserRosterEnter: joinedUserCount={}, roster={}",joinedUserCount, event.roster );
                // Becomes CONNECTING only when a different user enters with JOINED status and
                // exactly two users are joined. For example, host plus peer gives a count of 2 and
                // notifies, while a third entrant gives 3 and skips this.
                if (listener != null &&
                        !event.roster.isMyself() &&
                        event.roster.getStatus() == RoomUser.Status.JOINED &&
                        joinedUserCount == 2 &&
                        !TextUtils.equals(event.roster.getUserId(), ProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                    callState = CallState.CONNECTING;
                    listener.onCallStateChanged(callState);
                }
                // A pending invitee, a non-self roster in WAIT_FOR_RESPONSE, counts toward
                // switching when more than two rosters exist; more than two joined users also
                // switches.
                boolean isShouldCancelCall = false;
                if (!event.roster.isMyself() && event.roster.getStatus() == RoomUser.Status.WAIT_FOR_RESPONSE) {
                    isShouldCancelCall = true;
                }
                if (joinedUserCount > 2 || (isShouldCancelCall && getRosterCount() > 2)) {
                    requestSwitchToMeet();
                    // onCallEnded releases the interactor right after the property request is
                    // issued, so that request's completion callback later finds it null and does
                    // nothing.
                    onCallEnded();
                }
                break;

            case 1026:
                RoomUser roomUser = event.roster;
                boolean isVoipJoined = roomUser.isVoipJoined();
                boolean isTelJoined = roomUser.isTelJoined();
                // Only a CONNECTING call is promoted. A roster update while CONNECTED, or before
                // CONNECTING was ever set, changes nothing here.
                if (listener != null &&
                        !roomUser.isMyself() &&
                        callState == CallState.CONNECTING &&
                        (isVoipJoined || isTelJoined) &&
                        !TextUtils.equals(roomUser.getUserId(), ProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                    Log.d(TAG, "Callback_onUserRosterUpdated: isVoipJoined={}, isTelJoined={}, mCallState={}, roster={}",
                            isVoipJoined, isTelJoined, callState, roomUser);
                    callState = CallState.CONNECTED;
                    listener.onCallStateChanged(callState);
                }
                break;

            case 1027:
                // Handling of this event type is left entirely to the base class.
                onMeetEndEvent();
                break;

            default:
                break;
        }
    }

    @Override
    public void sendDtmfCode(char digitCode) {
        // DTMF is rejected outright for this call type, so callers must expect
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Not support for Belrazo Audio");
    }

    @Override
    public void switchToMeet() {
        // Base switch runs first, then the binder property that marks the conversation as no
        // longer a call.
        super.switchToMeet();
        requestSwitchToMeet();
    }

    @Override
    protected void onCallEnded() {
        // Base handling runs before the interactor is dropped.
        super.onCallEnded();

        releaseInteractor();
    }

    @Override
    protected void onNoAnswerTimeout() {
        // The conditions are checked again when the posted task runs, so a peer who joins between
        // the timeout and the run prevents NO_ANSWER. Calling super.hangup keeps the override from
        // replacing NO_ANSWER with CANCELED.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // current user is going to cancel the call
                if (getJoinedUserCount() < 2 && isInCall()) {
                    callState = CallState.NO_ANSWER;
                    if (listener != null) {
                        listener.onCallStateChanged(callState);
                    }
                    AudioCallSessionImpl.super.hangup(null);
                }
            }
        });
    }

    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        super.onEvent(state);
        // Rosters may have changed while disconnected, so a successful reconnect rechecks whether
        // the peer has joined.
        if (state == MeetSession.ReconnectState.RECONNECTED) {
            checkPeerJoined();
        }
    }

    private void sendMeetInvitation(User peer) {
        Log.d(TAG, "sendMeetInvitation: peer={}", peer);
        // With no peer there is nothing to invite, so no meet invitation is sent.
        if (peer == null) {
            Log.w(TAG, "sendMeetInvitation: no peer info");
            return;
        }
        // The cast assumes the peer is a UserImpl.
        BaseMember peerInfo = ((UserImpl) peer).getUserObject();

        Map<String, List<String>> sdkWebUsers = new HashMap<>(); // by the org id
        List<String> idWebUsers = new ArrayList<>();
        List<String> pairedUserEmails = null;
        List<String> pairedUserIds = null;
        // One identifier is chosen, in priority order: user id, then email, then unique id. A
        // unique id goes into idWebUsers when the org matches the current user's org; otherwise it
        // goes into a map keyed by the peer's org, e.g. org B maps to a single-element list.
        if (!StringUtils.isEmpty(peerInfo.getUserId())) {
            pairedUserIds = new ArrayList<>();
            pairedUserIds.add(peerInfo.getUserId());
        } else if (!StringUtils.isEmpty(peerInfo.getEmail())) {
            pairedUserEmails = new ArrayList<>();
            pairedUserEmails.add(peerInfo.getEmail());
        } else {
            String currentOrgId = ProfileInteractorImpl.getInstance().getCurrentUser().getOrgId();
            if (InputValidator.isEqual(currentOrgId, peer.getOrgId())) {
                idWebUsers.add(peer.getUniqueId());
            } else {
                List<String> idWebUsersOrg = new ArrayList<>();
                idWebUsersOrg.add(peer.getUniqueId());
                sdkWebUsers.put(peer.getOrgId(), idWebUsersOrg);
            }
        }

        MeetManager.getInstance().inviteUsers(pairedUserEmails, pairedUserIds, idWebUsers, null, sdkWebUsers,
                null, new MeetCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "sendMeetInvitation: completed");
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "sendMeetInvitation: error={}", error);
                    }
                });
    }

    /**
     * Uses the same identifier priority as sendMeetInvitation. Cross-org peers are sent as one map
     * holding "org_id" and "unique_ids" rather than a map keyed by org.
     */
    private void sendBinderInvitation(User peer) {
        Log.d(TAG, "sendBinderInvitation: peer={}", peer);
        if (interactor == null) {
            Log.w(TAG, "sendBinderInvitation: no interactor!");
            return;
        }
        if (peer == null) {
            Log.w(TAG, "sendBinderInvitation: no peer info");
            return;
        }
        BaseMember peerInfo = ((UserImpl) peer).getUserObject();
        List<Map<String, Object>> sdkWebUsers = new ArrayList<>();
        List<String> idMobileUsers = new ArrayList<>();
        List<String> pairedUserEmails = null;
        List<String> pairedUserIds = null;
        if (!StringUtils.isEmpty(peerInfo.getUserId())) {
            pairedUserIds = new ArrayList<>();
            pairedUserIds.add(peerInfo.getUserId());
        } else if (!StringUtils.isEmpty(peerInfo.getEmail())) {
            pairedUserEmails = new ArrayList<>();
            pairedUserEmails.add(peerInfo.getEmail());
        } else {
            String currentOrgId = ProfileInteractorImpl.getInstance().getCurrentUser().getOrgId();
            if (InputValidator.isEqual(currentOrgId, peer.getOrgId())) {
                idMobileUsers.add(peer.getUniqueId());
            } else {
                Map<String, Object> webUsers = new HashMap<>();
                webUsers.put("org_id", peer.getOrgId());
                List<String> idWebUsers = new ArrayList<>();
                idWebUsers.add(peer.getUniqueId());
                webUsers.put("unique_ids", idWebUsers);
                sdkWebUsers.add(webUsers);
            }
        }
        // Both callbacks continue to sendMeetInvitation, so a failed binder invitation still lets
        // the meet invitation go out.
        interactor.inviteMembers(pairedUserEmails, pairedUserIds, idMobileUsers, null, sdkWebUsers,
                200, null, true, false, true,
                new BaseApi.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.d(TAG, "sendBinderInvitation: onCompleted");
                        sendMeetInvitation(peer);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "sendBinderInvitation: errorCode={}, message={}", errorCode, message);
                        sendMeetInvitation(peer);
                    }
                });
    }

    @Override
    protected void release() {
        // Base release runs first, then local state, the interactor and the event registration are
        // cleared.
        super.release();

        callState = null;
        releaseInteractor();

        if (subscribed) {
            MeetEvents.unregister(this);
            subscribed = false;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEvents.MeetEvent event) {
        // Meet events are forwarded unchanged to the base class handler.
        onSubscribeMeetEvent(event);
    }
}
