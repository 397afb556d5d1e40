package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetScreenJobTest;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.OtherDevice;
import com.belrazo.host.StandInServer;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.belrazo.mepsdk.R;
import com.belrazo.stubserver.Pushes;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Call now from the app's start: Alice calls from her room (no one else in it), the call-now screen
 * opens with no one listed; she picks Bob and Carol and starts: the meet screen opens, the server's
 * meet holds both as invitees and rings their devices; its participants are listed by name.
 */
@RunWith(RobolectricTestRunner.class)
public class CallNowJobTest extends OnStandInServer.AliceLoggedIn {

    @After
    public void noPushService() {
        Pushes.setGateway(null);
    }

    /** The user's other device, logged in, with its push token registered. */
    public static OtherDevice device(String email, String token) throws Exception {
        OtherDevice device = OtherDevice.logIn(server, email, "Passw0rd!");
        JsonObject data = new JsonObject();
        data.addProperty("device_token", token);
        device.request("REGISTER_NOTIFICATION", null, data);
        return device;
    }

    @Test
    public void alicePicksBobAndCarolAndStartsTheMeet() throws Exception {
        final Map<String, Map<String, String>> rings = new ConcurrentHashMap<>();
        Pushes.setGateway((token, data) -> rings.put(token, data));
        try (OtherDevice bob = device("bob@example.com", "bob-device");
             OtherDevice carol = device("carol@example.com", "carol-device")) {
            Activity room = AppHost.openChat(MeetScreenJobTest.home(), "Alice's room");
            room.findViewById(R.id.conversation_call).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Call now: the title, Start and Cancel on its bar, no one listed yet but the add row.
            final Activity callNow = AppHost.follow(AppHost.nextOwnActivity());
            assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(callNow).contains("Alice's Meet")));
            List<String> texts = AppHost.visibleTexts(callNow);
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                    callNow.getString(R.string.Call), callNow.getString(R.string.Start), callNow.getString(R.string.Cancel), "+")));
            MeetScreenJobTest.withText(callNow.getWindow().getDecorView(), "+").performClick();
            Intent pick = AppHost.nextOwnActivity();
            final Activity picker = AppHost.follow(pick);
            assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(picker).containsAll(
                    Arrays.asList("Bob Baker", "Carol Cole"))));
            ScheduleMeetJobTest.clickText(picker, "Bob Baker");
            ScheduleMeetJobTest.clickText(picker, "Carol Cole");
            picker.findViewById(R.id.action_view_add).performClick();
            shadowOf(callNow).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(callNow).containsAll(
                    Arrays.asList("Bob", "Carol", "+"))));

            callNow.findViewById(R.id.btn_right_text).performClick();
            final Intent[] next = new Intent[1];
            assertTrue("no meet screen", StandInServer.idleUntil(() -> (next[0] = AppHost.nextOwnActivity()) != null));
            final Activity meetScreen = AppHost.follow(next[0]);
            assertTrue(meetScreen instanceof LiveMeetActivity);
            assertTrue(callNow.isFinishing());

            // The server's meet under the engine's key holds both, who are rung into it.
            final String key = MeetEngine.getInstance().getCurrentSessionKey();
            assertTrue(StandInServer.idleUntil(() -> rings.size() == 2));
            for (String device : new String[]{"bob-device", "carol-device"}) {
                assertEquals("MIA", rings.get(device).get("action_loc_key"));
                assertEquals(key, rings.get(device).get("session_key"));
            }
            String meet = rings.get("bob-device").get("board_id");
            assertEquals("Alice's Meet", server.state().binderName(meet));
            assertEquals("[\"U1\",\"U2\",\"U3\"]", server.state().members(meet));

            // Bob answers and a guest joins under the name she gave: each one row, by name.
            MeetEngine.getInstance().join(key, "U2");
            MeetEngine.getInstance().join(key, "A9001", "Dana Guest");
            shadowOf(Looper.getMainLooper()).idle();
            MeetScreenJobTest.more(meetScreen, meetScreen.getString(com.belrazo.common.framework.R.string.Participants));
            Activity participants = AppHost.follow(AppHost.nextOwnActivity());
            List<String> rows = AppHost.visibleTexts(participants);
            for (String row : new String[]{"Alice Archer (joined)", "Carol Cole (invited)", "Bob Baker (joined)", "Dana Guest (joined)"}) {
                assertEquals(rows.toString(), 1, java.util.Collections.frequency(rows, row));
            }
            assertEquals(rows.toString(), 4, rows.stream().filter(row -> row.endsWith("joined)") || row.endsWith("invited)")).count());
            MeetEngine.getInstance().getCurrentSession().leave(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
