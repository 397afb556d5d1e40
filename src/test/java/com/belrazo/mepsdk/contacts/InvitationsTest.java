package com.belrazo.mepsdk.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.RelationManager;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The invitations screen (C4) through its presenter: pending invitations listed and resent, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {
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
    public void pendingInvitationIsListedAndResent() throws Exception {
        final AtomicReference<String> created = new AtomicReference<>();
        RelationManager relations = new RelationManager();
        relations.subscribe(SdkProvider.getBinderSdk(), null);
        relations.create("Frank", "Fox", "frank@example.com", null, null, new BaseApi.Callback<Relation>() {
            @Override
            public void onCompleted(Relation relation) {
                created.set(relation.getId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                created.set("error " + errorCode);
            }
        });
        final String relationId = waitFor(created);

        final AtomicReference<List<Relation>> pending = new AtomicReference<>();
        InvitationPresenterImpl presenter = new InvitationPresenterImpl();
        presenter.start(null);
        presenter.attachView(new ContactsPresenterView() {
            @Override
            public void showContactList(List<Relation> contacts) {
            }

            @Override
            public void showSuggestedContactList(List<Relation> contacts) {
                pending.set(contacts);
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        });
        Relation invitation = waitFor(pending).get(0);
        assertEquals(relationId, invitation.getId());
        assertEquals("frank@example.com", invitation.getEmail());

        final AtomicReference<String> resent = new AtomicReference<>();
        presenter.loadContact(invitation, new BaseApi.Callback<String>() {
            @Override
            public void onCompleted(String boardId) {
                resent.set(boardId);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                resent.set("error " + errorCode);
            }
        });
        assertNotNull(waitFor(resent));
        presenter.cleanup();
    }
}
