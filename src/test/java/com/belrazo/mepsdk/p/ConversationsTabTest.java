package com.belrazo.mepsdk.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.ui.common.MXStackActivity;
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

/** The landing's conversations list (C2) as the global search opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTabTest {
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
    public void searchFindsTheUsersChatByName() throws Exception {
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
        assertTrue(StandInServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.get() != null;
            }
        }));
        assertEquals("ok", login.get());

        // The intent OpenGlobalSearch sends, with "room" typed in already.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, ConversationsFragment.class.getName());
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("search", true);
        args.putString("keyword", "room");
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        final MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();

        final ListView list = activity.findViewById(R.id.conversation_list);
        assertTrue("the user's chat does not show", StandInServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        }));
        assertEquals("Alice's room", list.getAdapter().getItem(0));
    }
}
