package com.belrazo.binder.ui.meet.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetScreenJobTest;
import com.belrazo.common.framework.R;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.OtherDevice;
import com.belrazo.host.StandInServer;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.belrazo.mepwl.fcm.FCMService;
import com.belrazo.stubserver.Pushes;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The incoming ring from the app's start: Bob invites Alice into his meet, the server's push
 * rings her device, Join takes her into the meet; a second ring she declines closes, and the
 * server hears it; a third, unanswered, closes by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingRingJobTest extends OnStandInServer.AliceLoggedIn {

    @After
    public void noPushService() {
        Pushes.setGateway(null);
    }

    /** Bob's device schedules a meet and invites Alice; answers {board id, key}. */
    private static String[] bobInvitesAlice(OtherDevice bob, String topic) throws Exception {
        JsonObject meet = new JsonObject();
        meet.addProperty("name", topic);
        JsonObject answer = bob.request("SCHEDULE_MEET", null, meet);
        String board = answer.getAsJsonObject("data").get("board_id").getAsString();
        String key = answer.getAsJsonArray("objects").get(0).getAsJsonObject()
                .getAsJsonObject("properties").get("session_key").getAsString();
        JsonObject invitees = new JsonObject();
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        ids.add("U1");
        invitees.add("user_ids", ids);
        bob.request("INVITE_MEET_MEMBERS", board, invitees);
        return new String[]{board, key};
    }

    /** The push reaches the device's messaging service (the system's part), which rings. */
    private static Activity ring() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] push = new Intent[1];
        // Services the screens bound on the way are passed over.
        assertTrue("no push", StandInServer.idleUntil(() -> (push[0] = shadowOf(app).getNextStartedService()) != null
                && "com.google.firebase.MESSAGING_EVENT".equals(push[0].getAction())));
        Robolectric.buildService(FCMService.class, push[0]).create().startCommand(0, 1);
        final Intent[] next = new Intent[1];
        assertTrue("no ring", StandInServer.idleUntil(() -> (next[0] = AppHost.nextOwnActivity()) != null));
        return AppHost.follow(next[0]);
    }

    @Test
    public void bobInvitesAliceSheJoinsThenDeclinesASecondRing() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Pushes.setGateway((token, data) -> FirebaseMessaging.deliver(app, token, data));
        Activity home = MeetScreenJobTest.home();
        assertNotNull(home);

        try (OtherDevice bob = OtherDevice.logIn(server, "bob@example.com", "Passw0rd!")) {
            String[] meet = bobInvitesAlice(bob, "Bob's call");
            // Bob's device is in the meet (the engine of this process stands for both devices).
            MeetEngine.getInstance().open(meet[1], "U2");
            final Activity ring = ring();
            assertTrue(ring.getClass().getName(), ring instanceof RingCallActivity);
            assertTrue(AppHost.visibleTexts(ring).toString(), AppHost.visibleTexts(ring).contains("Bob's call"));
            ring.findViewById(R.id.btn_join).performClick();
            final Intent[] next = new Intent[1];
            assertTrue(StandInServer.idleUntil(() -> (next[0] = AppHost.nextOwnActivity()) != null));
            Activity screen = AppHost.follow(next[0]);
            assertTrue(screen instanceof LiveMeetActivity);
            assertEquals(meet[1], MeetEngine.getInstance().getCurrentSessionKey());
            assertTrue(ring.isFinishing());
            MeetEngine.getInstance().getCurrentSession().leave(null);
            shadowOf(Looper.getMainLooper()).idle();
            // The meet screen closed and went back home.
            while (AppHost.nextOwnActivity() != null) {
            }

            String[] second = bobInvitesAlice(bob, "Bob's second call");
            assertTrue(server.state().members(second[0]).contains("U1"));
            final Activity again = ring();
            assertTrue(again.getClass().getName(), again instanceof RingCallActivity);
            assertTrue(AppHost.visibleTexts(again).contains("Bob's second call"));
            again.findViewById(R.id.btn_decline).performClick();
            assertTrue(again.isFinishing());
            assertTrue(StandInServer.idleUntil(() -> !server.state().members(second[0]).contains("U1")));

            // A third ring that no one answers closes by itself after thirty seconds.
            bobInvitesAlice(bob, "Bob's third call");
            final Activity unanswered = ring();
            assertTrue(!unanswered.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
            assertTrue(unanswered.isFinishing());
        }
    }
}
