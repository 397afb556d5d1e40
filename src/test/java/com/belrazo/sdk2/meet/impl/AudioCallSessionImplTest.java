package com.belrazo.sdk2.meet.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The 1:1 audio call: its call state as the peer answers, on the meet engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioCallSessionImplTest extends OnStandInServer {
    /**
     * Waits until the latest state in ref equals expected, fails if nothing was reported, and
     * returns the value held, so the caller's assertEquals shows the state actually reached;
     * expected must not be null, since equals is called on it.
     */
    private static <T> T await(final AtomicReference<T> ref, final T expected) throws Exception {
        StandInServer.idleUntil(() -> expected.equals(ref.get()));
        assertNotNull("nothing reported", ref.get());
        return ref.get();
    }

    @Test
    public void anOutgoingCallConnectsAsTheInvitedPeerJoinsAndTheirAudioComesIn() throws Exception {
        // Bob signed in on this device before, so the store knows his user object; Alice calls him.
        StandInServer.logIn("bob@example.com", "Passw0rd!");
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        final AtomicReference<MeetSession> joined = new AtomicReference<>();
        new MeetRepoImpl().joinMeet("bob-room", new ApiCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession result) {
                joined.set(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        // The call session needs the joined MeetSession, so the test waits for onCompleted before
        // building it; an error goes to the empty onError and leaves joined null.
        StandInServer.idleUntil(() -> joined.get() != null);
        Binder3 binder = new Binder3();
        binder.setObjectId("U1");
        binder.setId("B1");
        BaseMember bob = new BaseMember();
        bob.setObjectId("U2");
        AudioCallSessionImpl call = new AudioCallSessionImpl(new UserImpl(bob), new MeetImpl(binder), joined.get());
        final AtomicReference<CallState> state = new AtomicReference<>();
        call.setListener(new CallSession.Listener() {
            @Override
            public void onCallStateChanged(CallState callState) {
                state.set(callState);
            }

            @Override
            public void onCallSessionEnded(CallSession session) {
            }
        });

        // The engine is a stand-in: the test plays Bob's side of the room through it.
        MeetEngine.getInstance().join("bob-room", "U2");
        // Bob joining the room, before his audio, is what moves the call to CONNECTING.
        assertEquals(CallState.CONNECTING, await(state, CallState.CONNECTING));
        // Joining the VoIP channel is the step that turns the call CONNECTED.
        MeetEngine.getInstance().joinVoip("bob-room", "U2");
        assertEquals(CallState.CONNECTED, await(state, CallState.CONNECTED));
        // The session's own getCallState must agree with what the listener last heard.
        assertEquals(CallState.CONNECTED, call.getCallState());
    }
}
