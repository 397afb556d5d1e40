package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.common.framework.R;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.SecondClient;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat from the app's start: Alice logs in, opens "Alice and Bob" from the chat list, reads
 * its messages, sends a text; Bob's text arrives while the chat is open; an empty text is not
 * sent; MEPClient.openChat opens the chat on the feed it names, or at its end when it names none.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest extends OnStandInServer {

    /** From the launcher through the login page to the landing, as Alice. */
    private Activity logInFromStart() throws Exception {
        return AppHost.logInFromStart("alice@example.com");
    }

    /** The texts of the chat's rows, in order. */
    public static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof com.belrazo.binder.ui.vo.ChatFeed) {
                texts.add(((com.belrazo.binder.ui.vo.ChatFeed) item).getMessage().getText());
            }
        }
        return texts;
    }

    /** The texts of B1's feeds as the server holds them (asked over another user's connection). */
    static List<String> serverTexts() throws Exception {
        try (SecondClient bob = new SecondClient(server, "bob@example.com", "Passw0rd!")) {
            JsonObject feeds = new JsonObject();
            feeds.addProperty("property", "feeds");
            JsonObject answer = bob.request("RETRIEVE_LIST", "B1", feeds, false);
            List<String> texts = new ArrayList<>();
            for (JsonElement object : answer.getAsJsonArray("objects")) {
                JsonObject props = object.getAsJsonObject().getAsJsonObject("properties");
                if (props != null && props.has("text")) {
                    texts.add(props.get("text").getAsString());
                }
            }
            return texts;
        }
    }

    /** Whether the button draws dark pixels (its word) in its bottom padding, below its shape. */
    private static boolean showsWord(View button) {
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        for (int y = button.getHeight() - button.getPaddingBottom(); y < button.getHeight(); y++) {
            for (int x = 0; x < button.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > 0xC0 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 0x120) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aRefusedSendOrReplyShowsTheChatsErrorOnce() throws Exception {
        server.state().seed(com.google.gson.JsonParser.parseString("{\"binders\": [{\"id\": \"B40\", "
                + "\"name\": \"Bob's desk\", \"owner\": \"U2\", \"_members\": [\"U2\", \"U1\"], \"_feeds\": ["
                + "{\"id\": \"G40\", \"type\": \"COMMENT\", \"actor\": \"U2\", \"text\": \"Desk is free\"},"
                + "{\"id\": \"G41\", \"type\": \"COMMENT\", \"actor\": \"U2\", \"text\": \"From Monday\", \"parent\": \"G40\"}]}]}")
                .getAsJsonObject());
        Activity chat = AppHost.openChat(logInFromStart(), "Bob's desk");
        // Bob takes Alice out of the chat; the server then refuses her text.
        try (SecondClient bob = new SecondClient(server, "bob@example.com", "Passw0rd!")) {
            JsonObject member = new JsonObject();
            member.addProperty("user_id", "U1");
            bob.request("REMOVE_BINDER_MEMBER", "B40", member, false);
        }
        ((TextView) chat.findViewById(R.id.et_input)).setText("Still here?");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(StandInServer.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        TextView title = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Something went wrong", title.getText().toString());
        // Once: the typing notices that went out with the text are refused silently.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(1, errorsShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // One refused Reply: one dialog; the next long-press shows the menu alone.
        ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        MessageMenuJobTest.choose(messages, "From Monday", "Reply");
        ((TextView) chat.findViewById(R.id.et_input)).append("Noted");
        chat.findViewById(R.id.tv_save).performClick();
        assertTrue(StandInServer.idleUntil(() -> errorsShowing() == 1));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(1, errorsShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        MessageMenuJobTest.longPress(messages, "From Monday");
        assertEquals(0, errorsShowing());
    }

    @Test
    public void aChatWithAPendingMemberShowsItsMessagesAndInput() throws Exception {
        // Carol is invited to Alice's chat with Bob and has not joined yet.
        server.state().seed(com.google.gson.JsonParser.parseString("{\"binders\": [{\"id\": \"B41\", "
                + "\"name\": \"Garden committee\", \"owner\": \"U1\", \"_members\": [\"U1\", \"U2\"], "
                + "\"pending_members\": [\"U3\"], \"_feeds\": [{\"id\": \"G42\", \"type\": \"COMMENT\", "
                + "\"actor\": \"U2\", \"text\": \"Bed plan 1\"}]}]}").getAsJsonObject());
        final Activity chat = AppHost.openChat(logInFromStart(), "Garden committee");
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> chat.findViewById(R.id.layout_pending_client).isShown()
                && AppHost.visibleTexts(chat).contains("Bed plan 1")));
        TextView input = chat.findViewById(R.id.et_input);
        assertTrue(input.isShown() && input.getHeight() > 0 && messages.getHeight() > 0);
        input.setText("Seeds come Friday");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(chat).contains("Seeds come Friday")));
        assertTrue(server.state().binderRecords().toString().contains("Seeds come Friday"));
    }

    /** How many "Something went wrong" dialogs show. */
    private static int errorsShowing() {
        int count = 0;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            count += dialog.isShowing() && title != null && "Something went wrong".equals(title.getText().toString()) ? 1 : 0;
        }
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openReadSendAndHearTheChatFromTheChatList() throws Exception {
        Activity landing = logInFromStart();
        final ListView chats = landing.findViewById(com.belrazo.mepsdk.R.id.conversation_list);
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(landing).contains("Alice and Bob")));
        int row = -1;
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            if ("Alice and Bob".equals(chats.getAdapter().getItem(i))) {
                row = i;
            }
        }
        chats.performItemClick(chats.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = AppHost.nextOwnActivity();
        assertNotNull("the chat list opened nothing", open);
        final Activity chat = AppHost.follow(open);

        // The binder's messages in order, each with its sender.
        final ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> rowTexts(messages).size() >= 4));
        List<String> shown = rowTexts(messages);
        assertEquals("Welcome, Bob", shown.get(0));
        assertEquals("Thanks, Alice. Is the plan ready?", shown.get(1));
        List<String> screen = AppHost.visibleTexts(chat);
        assertTrue(screen.toString(), screen.contains("Welcome, Bob"));
        assertTrue(screen.toString(), screen.contains("Alice Archer"));
        // The beginning's three buttons each keep their word on one line; each input bar control shows its word.
        for (int id : new int[]{R.id.chat_beginning_add_members, R.id.chat_beginning_email, R.id.chat_beginning_edit}) {
            assertEquals(1, ((TextView) chat.findViewById(id)).getLineCount());
        }
        for (int id : new int[]{R.id.iv_addbutton, R.id.iv_emoji, R.id.btn_send, R.id.iv_voice}) {
            assertTrue(chat.getResources().getResourceEntryName(id), showsWord(chat.findViewById(id)));
        }

        // Alice sends a text: it shows in the list and the server holds it.
        TextView input = chat.findViewById(R.id.et_input);
        input.setText("See you at ten");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(StandInServer.idleUntil(() -> rowTexts(messages).contains("See you at ten")));
        assertEquals("", input.getText().toString());
        assertTrue(serverTexts().contains("See you at ten"));

        // An empty text sends nothing and stays in the box.
        int before = serverTexts().size();
        input.setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("   ", input.getText().toString());
        assertEquals(before, serverTexts().size());

        // Bob writes meanwhile; the open chat shows it. Then enough more that the chat's first
        // rows and a middle one do not show together.
        try (SecondClient bob = new SecondClient(server, "bob@example.com", "Passw0rd!")) {
            bob.comment("B1", "Ten is fine");
            bob.next();
            assertTrue(StandInServer.idleUntil(() -> rowTexts(messages).contains("Ten is fine")));
            for (int i = 1; i <= 30; i++) {
                bob.comment("B1", "Line " + i);
                bob.next();
            }
        }

        // MEPClient.openChat (a notification's or link's way in) opens the chat on the feed it
        // names: sequence 20 is the row at index 19.
        assertShows(openChat(20), 19);

        // Sequence 0 (a notification without one, "+" on a contact, the dashboard) names no
        // message: the chat opens as from the list, at its end, with the banner of Bob's 31.
        final ListView end = openChat(0);
        assertTrue(StandInServer.idleUntil(() -> end.getLastVisiblePosition() == end.getCount() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("31 unread messages", ((TextView) end.getRootView().findViewById(R.id.unread_badge)).getText().toString());
    }

    /** The chat MEPClient.openChat opens, its list once loaded. */
    private static ListView openChat(long sequence) throws Exception {
        final String[] answer = new String[1];
        MEPClient.openChat("B1", sequence, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                answer[0] = "ok";
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                answer[0] = errorCode + " " + errorMessage;
            }
        });
        final Intent[] open = new Intent[1];
        assertTrue(StandInServer.idleUntil(() -> (open[0] = AppHost.nextOwnActivity()) != null));
        assertEquals("ok", answer[0]);
        final ListView rows = AppHost.follow(open[0]).findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> rowTexts(rows).contains("Line 30")));
        return rows;
    }

    /** The list shows the row, and not from the chat's first row. */
    private static void assertShows(final ListView rows, final int row) throws Exception {
        assertTrue(StandInServer.idleUntil(() -> rows.getFirstVisiblePosition() > 0
                && rows.getFirstVisiblePosition() <= row && rows.getLastVisiblePosition() >= row));
    }
}
