package com.belrazo.sdk2.meet;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.ui.meet.MeetEvents;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Base of a 1:1 call carried by a meet session: counts the roster, runs the no-answer timeout of
 * an outgoing call, and leaves the session on hangup. Subclasses keep the call state.
 */
public abstract class AbsCallSession implements CallSession {

    private static final String TAG = AbsCallSession.class.getSimpleName();

    /** How long an outgoing call rings before onNoAnswerTimeout runs. */
    private static final long NO_ANSWER_TIMEOUT_MS = 60 * 1000;

    protected MeetSession meetSession;
    protected CallSession.Listener listener;

    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable noAnswerTask = new Runnable() {
        @Override
        public void run() {
            onNoAnswerTimeout();
        }
    };
    private boolean inCall;

    protected AbsCallSession(MeetSession meetSession) {
        this.meetSession = meetSession;
        this.inCall = meetSession != null;
    }

    @Override
    public void setListener(CallSession.Listener listener) {
        this.listener = listener;
    }

    /**
     * Called when the meet session behind the call has ended.
     */
    public abstract void onSessionEnded();

    /**
     * The first participant other than the current user, or null.
     */
    @Override
    public User getPeer() {
        if (meetSession == null) {
            return null;
        }
        for (MeetParticipant participant : meetSession.getParticipants()) {
            RoomUser roster = ((MeetParticipantImpl) participant).getSessionRoster();
            if (roster != null && !roster.isMyself()) {
                return participant.getUser();
            }
        }
        return null;
    }

    /**
     * Ends the call handling and leaves the meet session.
     */
    @Override
    public void hangup(ApiCallback<String> callback) {
        Log.i(TAG, "hangup: inCall={}", inCall);
        onCallEnded();
        if (meetSession != null) {
            meetSession.leave(callback);
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * The call becomes a regular meet: the call handling ends, the session stays.
     */
    @Override
    public void switchToMeet() {
        onCallEnded();
    }

    protected void onCallEnded() {
        timeoutHandler.removeCallbacks(noAnswerTask);
        inCall = false;
    }

    protected void onNoAnswerTimeout() {
        hangup(null);
    }

    protected void onOutgoingCallStarted() {
        inCall = true;
        timeoutHandler.postDelayed(noAnswerTask, NO_ANSWER_TIMEOUT_MS);
    }

    public void onEvent(MeetSession.ReconnectState state) {
        Log.i(TAG, "onEvent: state={}", state);
    }

    protected void onMeetEndEvent() {
        onSessionEnded();
    }

    protected void onSubscribeMeetEvent(MeetEvents.MeetEvent event) {
        onEvent(event.getState());
    }

    protected void release() {
        onCallEnded();
        listener = null;
    }

    protected int getJoinedUserCount() {
        int count = 0;
        if (meetSession != null) {
            for (MeetParticipant participant : meetSession.getParticipants()) {
                RoomUser roster = ((MeetParticipantImpl) participant).getSessionRoster();
                if (roster != null && roster.getStatus() == RoomUser.Status.JOINED) {
                    count++;
                }
            }
        }
        return count;
    }

    protected int getRosterCount() {
        return meetSession == null ? 0 : meetSession.getParticipants().size();
    }

    protected boolean isInCall() {
        return inCall;
    }
}
