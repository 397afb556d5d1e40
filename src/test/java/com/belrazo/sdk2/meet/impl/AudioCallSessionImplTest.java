package com.belrazo.sdk2.meet.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.stubserver.State;
import com.belrazo.stubserver.StubServer;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

/** The 1:1 audio call (job 33): its call state as the peer answers, on the meet engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioCallSessionImplTest {
    private static StubServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        State state = new State();
        state.seed(JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject());
        server = new StubServer(state);
        port = server.start(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_pref_app_base_domain", "127.0.0.1:" + port).commit();
    }

    private static <T> T await(AtomicReference<T> ref, T expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(ref.get()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("nothing reported", ref.get());
        return ref.get();
    }

    private static void login(String email) throws InterruptedException {
        final AtomicReference<String> done = new AtomicReference<>();
        new AccountApiImpl().loginWithEmail2(email, "Passw0rd!", null, false, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                done.set("ok");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                done.set("error " + errorCode);
            }
        });
        assertEquals("ok", await(done, "ok"));
    }

    @Test
    public void anOutgoingCallConnectsAsTheInvitedPeerJoinsAndTheirAudioComesIn() throws Exception {
        // Bob signed in on this device before, so the store knows his user object; Alice calls him.
        login("bob@example.com");
        login("alice@example.com");
        final AtomicReference<MeetSession> joined = new AtomicReference<>();
        new MeetRepoImpl().joinMeet("call-alice-bob", new ApiCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession result) {
                joined.set(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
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
        MeetEngine.getInstance().join("call-alice-bob", "U2");
        assertEquals(CallState.CONNECTING, await(state, CallState.CONNECTING));
        MeetEngine.getInstance().joinVoip("call-alice-bob", "U2");
        assertEquals(CallState.CONNECTED, await(state, CallState.CONNECTED));
        assertEquals(CallState.CONNECTED, call.getCallState());
    }
}
