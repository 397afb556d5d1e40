package com.belrazo.mepsdk.profile.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.core.CoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.stubserver.State;
import com.belrazo.stubserver.StubServer;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Writing an out-of-office message on the presence pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EditPresenceActivityTest {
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
        AppEnvironment.initialize(RuntimeEnvironment.getApplication());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_pref_app_base_domain", "127.0.0.1:" + port).commit();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the expected state did not show", condition.call());
    }

    private static Fragment top(EditPresenceActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    @Test
    public void newMessageIsSavedForTheUser() throws Exception {
        final AtomicReference<Object> login = new AtomicReference<>();
        new AccountApiImpl().loginWithEmail2("alice@example.com", "Passw0rd!", null, false, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                login.set("ok");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                login.set(errorCode);
            }
        });
        waitFor(() -> login.get() != null);
        assertEquals("ok", login.get());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPresenceActivity.class)
                .putExtra("fragment_index", 1);
        final EditPresenceActivity activity = Robolectric.buildActivity(EditPresenceActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) top(activity).getView();
        ((Button) list.getChildAt(list.getChildCount() - 1)).performClick();
        waitFor(() -> top(activity) instanceof PresenceEditFragment);

        ViewGroup edit = (ViewGroup) top(activity).getView();
        ((EditText) edit.getChildAt(0)).setText("Away");
        ((EditText) edit.getChildAt(1)).setText("Back on Monday");
        View save = edit.getChildAt(2);
        save.performClick();

        PresenceManager presence = CoreManager.getInstance().getPresenceManager();
        waitFor(() -> !(top(activity) instanceof PresenceEditFragment) && !presence.getOooMessages().isEmpty());
        assertEquals("Away", presence.getOooMessages().get(0).getTitle());
        assertEquals("Back on Monday", presence.getOooMessages().get(0).getContent());
    }
}
