package com.belrazo.mepsdk.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.ui.app.AppEnvironment;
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

/** Inviting a new client (C5) through the invite screen's view model, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InviteClientTest {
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
    public void newClientGetsARelationAndAChat() throws Exception {
        UserProvisionViewModel viewModel = new UserProvisionViewModel(RuntimeEnvironment.getApplication());
        viewModel.loadDefaultMessage();
        viewModel.getFirstName().set("Dave");
        viewModel.getLastName().set("Doe");
        viewModel.getEmail().set("dave@example.com");

        final AtomicReference<UserProvisionViewModel.InviteStatus> done = new AtomicReference<>();
        viewModel.getInviteStatus().addOnPropertyChangedCallback(new android.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(android.databinding.Observable sender, int propertyId) {
                UserProvisionViewModel.InviteStatus status = viewModel.getInviteStatus().get();
                if (status != UserProvisionViewModel.InviteStatus.SENDING) {
                    done.set(status);
                }
            }
        });
        viewModel.sendInvite();

        assertEquals(UserProvisionViewModel.InviteStatus.SUCCESS, waitFor(done));
        assertNotNull(viewModel.getChatId());
        assertNotNull(viewModel.getCreatedRelation());
    }
}
