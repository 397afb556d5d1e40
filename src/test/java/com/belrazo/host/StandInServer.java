package com.belrazo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.stubserver.State;
import com.belrazo.stubserver.StubServer;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

/** Starts the stand-in server in-process, seeded, and points the app's domain setting at it. */
public final class StandInServer {
    private final StubServer server;
    private final int port;
    private final State state;

    private StandInServer(StubServer server, int port, State state) {
        this.server = server;
        this.port = port;
        this.state = state;
    }

    /** port 0 takes a free one. */
    public static StandInServer start(int port) throws Exception {
        State state = new State();
        state.seed(JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject());
        StubServer server = new StubServer(state);
        return new StandInServer(server, server.start(port), state);
    }

    public int port() {
        return port;
    }

    /** What the server keeps: its outbox (the mail a person reads), activities, binders. */
    public State state() {
        return state;
    }

    /** Requests of the type are answered only once until opens (an upload in progress); the others go on. */
    public void hold(String type, java.util.concurrent.CountDownLatch until) {
        server.hold(type, until);
    }

    /** The server ends the user's sessions (forgets the log-in, closes the connection). */
    public void endSessions(String userId) {
        server.endSessions(userId);
    }

    /** What the site-name setting holds on a device: the domain of this server. */
    public void pointAt(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key_pref_app_base_domain", "127.0.0.1:" + port).commit();
    }

    /**
     * Stops the server and waits until the app has seen its connection drop, so that a server
     * started next (perhaps on the same port) gets a new connection and no request is lost.
     */
    public void stop() throws Exception {
        server.stop();
        // The state is set on the SDK's reader thread; the main looper may be gone by now.
        long end = System.currentTimeMillis() + 5000;
        while (com.belrazo.isdk.SdkConnection.getInstance().getConnectionState()
                == com.belrazo.isdk.SdkConnection.State.CONNECTED && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds, at most ten seconds; answers whether it holds. */
    public static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Runs the main looper until ref is set, at most ten seconds; fails if it is not, else answers what it holds. */
    public static <T> T awaitSet(final AtomicReference<T> ref) throws Exception {
        idleUntil(() -> ref.get() != null);
        assertNotNull("no answer from the stand-in server", ref.get());
        return ref.get();
    }

    /** A callback that sets answer to "ok", or to the error code and message. */
    public static <T> BaseApi.Callback<T> okOrError(final AtomicReference<String> answer) {
        return new BaseApi.Callback<T>() {
            @Override
            public void onCompleted(T result) {
                answer.set("ok");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                answer.set(errorCode + " " + errorMessage);
            }
        };
    }

    /** Logs the user in through AccountApiImpl, waits for the answer and fails unless it is a success. */
    public static void logIn(String email, String password) throws Exception {
        final AtomicReference<String> answer = new AtomicReference<>();
        new AccountApiImpl().loginWithEmail(email, password, null, false, StandInServer.<Void>okOrError(answer));
        assertEquals("ok", awaitSet(answer));
    }

    /** Waits (bounded) until every answer the app waits for has landed. */
    public static void awaitAnswers() throws Exception {
        final java.util.Map<?, ?> waiting = org.robolectric.util.ReflectionHelpers.getField(
                com.belrazo.isdk.SdkConnection.getInstance(), "pending");
        idleUntil(waiting::isEmpty);
    }

    /** No linked user: one that an earlier test in this process left linked is logged out locally. */
    public static void unlink() throws Exception {
        final java.util.concurrent.atomic.AtomicBoolean unlinked =
                new java.util.concurrent.atomic.AtomicBoolean(!com.belrazo.mepsdk.MEPClient.isLinked());
        if (!unlinked.get()) {
            // Answers an earlier test is still waiting for land first, while their session is there.
            awaitAnswers();
            com.belrazo.mepsdk.MEPClient.localLogout(new com.belrazo.sdk.common.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    unlinked.set(true);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
        org.junit.Assert.assertTrue("still linked", idleUntil(unlinked::get));
    }
}
