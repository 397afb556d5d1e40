package com.belrazo.binder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.data.service.BinderListInteractorImpl;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.ring.RingCallActivity;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.binder.ui.notification.BinderNotificationManager;
import com.belrazo.common.framework.R;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs of the binder screens: binder notifications and the ring screen. */
@RunWith(RobolectricTestRunner.class)
public class BinderUiTest extends OnStandInServer {
    @Before
    public void initializeApp() {
        AppEnvironment.initialize(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        assertTrue(what, StandInServer.idleUntil(condition));
    }

    @Test
    public void leavingABinderCancelsItsNotifications() throws Exception {
        StandInServer.unlink();
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        Context context = RuntimeEnvironment.getApplication();
        // This run's application, as a fresh process's start would set it.
        com.belrazo.binder.ui.app.AppEnvironment.initialize(RuntimeEnvironment.getApplication());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle("Alice's room").build();
        manager.notify("B2", 7, notification);
        assertEquals(1, manager.getActiveNotifications().length);

        BinderNotificationManager.getInstance().register((sbn, binderId) -> binderId.equals(sbn.getTag()));
        Binder3 room = new Binder3();
        room.setObjectId("U1");
        room.setId("B2");
        final AtomicReference<String> declined = new AtomicReference<>();
        new BinderListInteractorImpl().declineBinder(room, StandInServer.<Void>okOrError(declined));
        waitUntil("decline answered", () -> declined.get() != null);
        assertEquals("ok", declined.get());
        waitUntil("notification cancelled", () -> manager.getActiveNotifications().length == 0);
        BinderNotificationManager.getInstance().release();
    }

    @Test
    public void ringScreenClosesByItselfAfterThirtySeconds() throws Exception {
        StandInServer.logIn("bob@example.com", "Passw0rd!");
        Binder3 meet = new Binder3();
        meet.setObjectId("U2");
        meet.setId("B1");
        Navigator.startRingCall(RuntimeEnvironment.getApplication(), meet, RingCallManager.RingType.NORMAL);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RingCallActivity.class.getName(), started.getComponent().getClassName());

        RingCallActivity activity = Robolectric.buildActivity(RingCallActivity.class, started).setup().get();
        assertTrue(!activity.isFinishing());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }
}
