package com.belrazo.mepsdk.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.OtherDevice;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;
import com.belrazo.stubserver.ServerRecords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The landing's inbox from the app's start: the dot shows for the invitation to the user, the inbox
 * lists it (not the user's own), and accepting it makes the person a contact and empties the inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxJobTest extends OnStandInServer.AliceLoggedIn {

    @Test
    public void inboxListsTheInvitationAndAcceptingAddsTheContact() throws Exception {
        // Carol invites Alice; Alice's own invitation of Carol, not sent yet, becomes hers (a pair has one relation).
        try (OtherDevice carol = OtherDevice.logIn(server, "carol@example.com", "Passw0rd!")) {
            com.google.gson.JsonObject data = new com.google.gson.JsonObject();
            data.addProperty("email", "alice@example.com");
            carol.request("CREATE_RELATION", null, data);
        }
        while (AppHost.nextOwnActivity() != null) {
        }
        Activity home = AppHost.launch();
        // The toolbar's views are made again whenever its menu is, so the dot is looked up each time.
        final Activity landing = home;
        assertTrue(StandInServer.idleUntil(() -> dot(landing) == View.VISIBLE));

        home.findViewById(R.id.menu_inbox_entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = AppHost.nextOwnActivity();
        Activity inbox = AppHost.follow(next);
        final ListView list = inbox.findViewById(R.id.inbox_list);
        assertTrue(StandInServer.idleUntil(() -> list.getAdapter().getCount() == 1));
        assertTrue(AppHost.visibleTexts(inbox).contains("Carol Cole"));

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btn_accept).performClick();
        assertTrue(StandInServer.idleUntil(() -> list.getAdapter().getCount() == 0));
        assertTrue(server.state().contacts("U1").contains("\"U3\""));
        assertEquals("CONFIRMED", ServerRecords.relationStatus(server.state(), "U3", "U1"));
        assertEquals(null, ServerRecords.relationStatus(server.state(), "U1", "U3"));
    }

    private static int dot(Activity home) {
        View dot = home.findViewById(R.id.btn_entry_inbox_indicator);
        assertNotNull(dot);
        return dot.getVisibility();
    }
}
