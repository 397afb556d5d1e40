package com.belrazo.mepsdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.BaseApi;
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
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

/** A channel for a new client (C7) through the channel presenter, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SocialChannelTest {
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
    public void pointAtServerAndLogIn() throws Exception {
        // What the app's start does (MEPClient.initialize); the Application isn't in the build yet.
        AppEnvironment.initialize(RuntimeEnvironment.getApplication());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_pref_app_base_domain", "127.0.0.1:" + port).commit();
        final AtomicReference<String> login = new AtomicReference<>();
        new AccountApiImpl().loginWithEmail2("alice@example.com", "Passw0rd!", null, false, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                login.set("ok");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                login.set(errorCode + " " + errorMessage);
            }
        });
        assertEquals("ok", waitFor(login));
    }

    /** Idles the main looper until ref is set, for at most ten seconds. */
    private static <T> T waitFor(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no answer from the stand-in server", ref.get());
        return ref.get();
    }

    @Test
    public void orgChannelForANewClientIsCreated() throws Exception {
        final AtomicReference<String> welcome = new AtomicReference<>();
        final AtomicReference<Object> created = new AtomicReference<>();
        ChannelPresenter presenter = new ChannelPresenter();
        presenter.initInteractor(null);
        presenter.attachView(new ChannelView() {
            @Override
            public void showWelcomeMessage(String message) {
                welcome.set(message);
            }

            @Override
            public void onChannelCreated(Binder3 binderObj) {
                created.set(binderObj);
            }

            @Override
            public void showError(int errorCode, String message) {
                created.set("error " + errorCode + " " + message);
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        });
        assertNotNull(welcome.get());

        presenter.createChannelForNewClient("Erin", "Eve", "erin@example.com", null, 0, welcome.get());

        Binder3 channel = (Binder3) waitFor(created);
        assertNotNull(channel.getBinderId());
        presenter.cleanup();
    }
}
