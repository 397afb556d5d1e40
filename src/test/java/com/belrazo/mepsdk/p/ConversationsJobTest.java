package com.belrazo.mepsdk.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.belrazo.binder.ui.widget.BadgeView;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The conversations tab from the app's start: a row's long-press menu stars a chat, which then
 * sorts first; another member's messages raise the tab's unread badge, and opening the chat
 * clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsJobTest extends OnStandInServer.AliceLoggedIn {

    private ListView openList(Activity home) throws Exception {
        final ListView list = home.findViewById(R.id.conversation_list);
        assertNotNull(list);
        assertTrue(StandInServer.idleUntil(() -> list.getAdapter().getCount() == 3));
        return list;
    }

    private static Activity launchHome() throws Exception {
        while (AppHost.nextOwnActivity() != null) {
        }
        return AppHost.launch();
    }

    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void starredChatSortsFirst() throws Exception {
        Activity home = launchHome();
        final ListView list = openList(home);
        int before = row(list, "Alice's room");
        assertTrue(before > 0);

        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(list.getChildAt(before).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(menu);
        assertEquals("Star", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);

        assertTrue(StandInServer.idleUntil(() -> row(list, "Alice's room") == 0));
        assertEquals(1, row(list, "Alice and Bob"));
    }

    /** What a second device of Bob's sends: log in, then texts into the chat with Alice. */
    private static void bobSends(String... texts) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", server.port())) {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Request login = new Request("LOGIN");
            login.setRequestId("bob-login");
            login.put("type", "local_user");
            login.put("email", "bob@example.com");
            login.put("password", "Passw0rd!");
            send(out, in, login);
            for (int i = 0; i < texts.length; i++) {
                Request text = new Request("CREATE_COMMENT");
                text.setRequestId("bob-text-" + i);
                text.setObjectId("B1");
                text.addDataItem("text", texts[i]);
                send(out, in, text);
            }
        }
    }

    /** Sends the request and reads until its answer, which must be a success. */
    private static void send(Writer out, BufferedReader in, Request request) throws Exception {
        out.write(request.toJson().toString());
        out.write('\n');
        out.flush();
        String id = request.toJson().get("id").getAsString();
        String line;
        while ((line = in.readLine()) != null) {
            com.google.gson.JsonObject answer = com.google.gson.JsonParser.parseString(line).getAsJsonObject();
            if (id.equals(answer.get("id").getAsString())) {
                assertEquals(line, "SUCCESS", answer.get("code").getAsString());
                return;
            }
        }
    }

    @Test
    public void unreadBadgeCountsBobsMessagesUntilTheChatOpens() throws Exception {
        Activity home = launchHome();
        final ListView list = openList(home);
        TabLayout tabs = home.findViewById(R.id.bottom_tabs);
        final BadgeView badge = tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_badge);

        // What the seeded chat holds unread is read first.
        openChat(list, badge);

        bobSends("Are you there?", "The plan is signed");
        assertTrue(StandInServer.idleUntil(() -> badge.getBadgeCount() == 2));
        assertEquals(2, MEPClient.getUnreadMessageCount());

        openChat(list, badge);
    }

    /** Taps the chat with Bob: the chat screen opens and the badge clears. */
    private static void openChat(ListView list, final BadgeView badge) throws Exception {
        int chat = row(list, "Alice and Bob");
        list.performItemClick(list.getAdapter().getView(chat, null, list), chat, chat);
        assertTrue(StandInServer.idleUntil(() -> badge.getBadgeCount() == 0));
        assertEquals(0, MEPClient.getUnreadMessageCount());
        Intent next = AppHost.nextOwnActivity();
        assertTrue(next.getComponent().getClassName().endsWith("OpenChat$ChatActivity"));
    }
}
