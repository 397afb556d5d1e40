package com.belrazo.mepsdk.profile.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** The change password screen (verify the current password, then set a new one) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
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

    private static <T> BaseApi.Callback<T> into(final AtomicReference<Object> outcome) {
        return new BaseApi.Callback<T>() {
            @Override
            public void onCompleted(T result) {
                outcome.set("ok");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                outcome.set(errorCode);
            }
        };
    }

    @Test
    public void verifiedUserSetsANewPassword() throws Exception {
        final AtomicReference<Object> login = new AtomicReference<>();
        new AccountApiImpl().loginWithEmail2("alice@example.com", "Passw0rd!", null, false, into(login));
        waitFor(() -> login.get() != null);
        assertEquals("ok", login.get());

        ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class);
        // The screens put their own toolbars in the action bar's place, as the manifest's theme allows.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        final ChangePasswordActivity activity = controller.setup().get();

        ((EditText) activity.findViewById(R.id.verifyPasswordEditText)).setText("Passw0rd!");
        activity.findViewById(R.id.verifyPasswordButton).performClick();
        waitFor(() -> activity.findViewById(R.id.password_view) != null);

        EditText newPassword = (EditText) ((ViewGroup) activity.findViewById(R.id.password_view)).getChildAt(0);
        newPassword.setText("N3w-Passw0rd");
        waitFor(() -> activity.findViewById(R.id.changePasswordButton).isEnabled());
        activity.findViewById(R.id.changePasswordButton).performClick();

        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        final AtomicReference<Object> verified = new AtomicReference<>();
        ProfileInteractorImpl.getInstance().verifyPassword("N3w-Passw0rd", into(verified));
        waitFor(() -> verified.get() != null);
        assertEquals("ok", verified.get());
    }
}
