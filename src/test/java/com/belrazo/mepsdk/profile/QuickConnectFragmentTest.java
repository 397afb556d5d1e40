package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.mepsdk.R;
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Quick connect shows the invite QR code and link made from a server token. */
@RunWith(RobolectricTestRunner.class)
public class QuickConnectFragmentTest {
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
        AppEnvironment.getInstance().setProvider(new b.f.b.DefaultProvider());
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

    @Test
    public void inviteQrCodeAndLinkAreShown() throws Exception {
        final AtomicReference<Object> login = new AtomicReference<>();
        new AccountApiImpl().loginWithEmail2("alice@example.com", "Passw0rd!", null, false, new BaseApi.Callback<Void>() {
            public void onCompleted(Void result) { login.set("ok"); }
            public void onError(int errorCode, String errorMessage) { login.set(errorCode); }
        });
        waitFor(() -> login.get() != null);
        org.robolectric.android.controller.ActivityController<android.support.v7.app.AppCompatActivity> controller =
                Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        final FragmentActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QuickConnectFragment()).commitNow();
        waitFor(() -> ((android.widget.ImageView) activity.findViewById(R.id.quick_connect_qr_code_image)).getDrawable() != null);
        waitFor(() -> ((TextView) activity.findViewById(R.id.quick_connect_link_text)).getText().toString().contains("/groupjoin?action=invite&token="));
    }
}
