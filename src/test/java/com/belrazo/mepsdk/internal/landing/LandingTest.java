package com.belrazo.mepsdk.internal.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** The landing after login (B): its tabs open and show the user's chats and the user from the server. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void landingShowsChatsAndTheUser() throws Exception {
        AppEnvironment.initialize(RuntimeEnvironment.getApplication());
        server.pointAt(RuntimeEnvironment.getApplication());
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
        StandInServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.get() != null;
            }
        });
        assertEquals("ok", login.get());

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        TabLayout tabs = activity.findViewById(R.id.bottom_tabs);
        assertEquals(4, tabs.getTabCount());
        assertTrue("the user's chats do not show", StandInServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(activity.getWindow().getDecorView(), "Alice and Bob");
            }
        }));
        tabs.getTabAt(3).select();
        assertTrue("the account tab does not show the user", StandInServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(activity.getWindow().getDecorView(), "Alice Archer");
            }
        }));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
