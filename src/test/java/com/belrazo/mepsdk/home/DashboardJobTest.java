package com.belrazo.mepsdk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belrazo.host.AppHost;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start with the dashboard as home (enable_dashboard on, as another
 * brand's build has it): team members, the org's two quick links and the action items show at
 * once; the action items list the user's transactions and one opens with its status and steps.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest extends OnDashboardBuild {

    @Test
    public void dashboardShowsTeamLinksAndActionItems() throws Exception {
        final Activity dashboard = HomeFromStart.logIn("alice@example.com");
        assertTrue(dashboard.getClass().getName().endsWith(".DashboardActivity"));
        final View root = dashboard.getWindow().getDecorView();
        assertTrue(StandInServer.idleUntil(() -> HomeFromStart.findText(root, "Bob Baker") != null
                && HomeFromStart.findText(root, "Help center") != null
                && HomeFromStart.findText(root, "Book a review") != null
                && dashboard.findViewById(R.id.layout_action_items).isShown()));
        // TX1 Alice made (waiting for Bob), TX2 Bob made (waiting for Alice: new).
        assertEquals("1", ((android.widget.TextView) dashboard.findViewById(R.id.tv_count_1)).getText().toString());
        assertEquals("1", ((android.widget.TextView) dashboard.findViewById(R.id.tv_count_2)).getText().toString());
        assertTrue(dashboard.findViewById(R.id.tv_new_2).isShown());

        dashboard.findViewById(R.id.layout_action_items).performClick();
        Activity list = AppHost.follow(HomeFromStart.next(".TransactionListActivity"));
        HomeFromStart.tap(list, "Approve the plan");
        assertTrue(AppHost.visibleTexts(list).contains("Sign the fee form"));
        Activity detail = AppHost.follow(HomeFromStart.next(".MXStackActivity"));
        // Its status and its one step, Bob's, not done yet.
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(detail).containsAll(java.util.Arrays.asList(
                "Approve the plan", detail.getString(R.string.Waiting_for_others), "Approve: " + detail.getString(R.string.Pending)))));
    }

    @Test
    public void quickLinksThatAreNoListLeaveTheRestUp() throws Exception {
        JsonObject alice = server.state().userRecord("alice@example.com");
        // The seed's first quick link on its own: valid JSON, but an object where a list belongs.
        JsonObject tags = JsonParser.parseString(alice.get("org_tags").getAsString()).getAsJsonObject();
        JsonArray links = JsonParser.parseString(tags.get("Quick_Links_Internal").getAsString()).getAsJsonArray();
        tags.addProperty("Quick_Links_Internal", links.get(0).toString());
        JsonObject users = JsonParser.parseString("{users: [" + alice + "]}").getAsJsonObject();
        users.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("org_tags", tags.toString());
        server.state().seed(users);
        try {
            final Activity dashboard = HomeFromStart.logIn("alice@example.com");
            final View root = dashboard.getWindow().getDecorView();
            assertTrue(StandInServer.idleUntil(() -> HomeFromStart.findText(root, "Bob Baker") != null
                    && dashboard.findViewById(R.id.layout_action_items).isShown()));
            assertNull(HomeFromStart.findText(root, "Help center"));
        } finally {
            users.getAsJsonArray("users").set(0, alice);
            server.state().seed(users);
        }
    }
}
