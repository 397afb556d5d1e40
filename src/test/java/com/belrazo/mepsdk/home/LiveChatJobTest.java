package com.belrazo.mepsdk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belrazo.host.AppHost;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Live chat from the app's start with the dashboard as home (enable_dashboard on, as another
 * brand's build has it): the live-connect block opens a live-support chat, which the server keeps
 * as connecting, and Alice's message there reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatJobTest extends OnDashboardBuild {

    @Test
    public void liveConnectOpensALiveChatThatReachesTheServer() throws Exception {
        final Activity dashboard = HomeFromStart.logIn("alice@example.com");
        final List<String> before = server.state().binderIds();
        assertTrue(dashboard.findViewById(R.id.acd_layout).isShown());
        dashboard.findViewById(R.id.acd_layout).performClick();
        final Activity chat = AppHost.follow(HomeFromStart.next("$ChatActivity"));
        List<String> added = server.state().binderIds();
        added.removeAll(before);
        assertEquals(1, added.size());
        final String liveChat = added.get(0);
        assertEquals("Live Support", server.state().binderName(liveChat));
        // A live-connect chat, waiting for an agent: the chat shows its status row, the block its state.
        assertTrue(StandInServer.idleUntil(() -> chat.findViewById(com.belrazo.common.framework.R.id.acd_status_layout).isShown()));
        assertTrue(StandInServer.idleUntil(() -> "Connecting…".equals(
                ((TextView) dashboard.findViewById(R.id.acd_status)).getText().toString())));

        TextView input = chat.findViewById(com.belrazo.common.framework.R.id.et_input);
        input.setText("I need help with my plan");
        chat.findViewById(com.belrazo.common.framework.R.id.btn_send).performClick();
        assertTrue(StandInServer.idleUntil(() -> feedTexts(liveChat).contains("I need help with my plan")));
    }

    /** The texts of a binder's feeds as the server holds them. */
    private static List<String> feedTexts(String binderId) {
        List<String> texts = new ArrayList<>();
        for (JsonObject b : server.state().binderRecords()) {
            if (binderId.equals(b.get("id").getAsString()) && b.has("_feeds")) {
                for (JsonElement f : b.getAsJsonArray("_feeds")) {
                    JsonObject props = f.getAsJsonObject();
                    texts.add(props.has("text") ? props.get("text").getAsString() : "");
                }
            }
        }
        return texts;
    }
}
