package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.chat.ChatJobTest;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetScreenJobTest;
import com.belrazo.binder.ui.pageview.PageViewerFragment;
import com.belrazo.common.framework.R;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.OtherDevice;
import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.fcm.FCMService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The conversation around the chat, from the app's start: Alice opens "Alice and Bob"; its header
 * shows the name and members; she invites Carol (again: refused), uploads a document, an image, a
 * video and a whiteboard (which opens), gets no push for the open chat but one for others (one
 * whose id starts with the open chat's too), calls Bob (from Call now), renames the chat, sets its
 * notification level, removes Carol and lists the members.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobTest extends OnStandInServer.AliceLoggedIn {

    /**
     * The app starts in a fresh process: its foreground tracker follows this run's application,
     * not one an earlier test of this JVM started.
     */
    @BeforeClass
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(ForegroundTracker.class, "instance", null);
    }

    private static Activity openAliceAndBob() throws Exception {
        return AppHost.openChat(MeetScreenJobTest.home(), "Alice and Bob");
    }

    private static String header(Activity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    /** The texts of the chat's rows, in order. */
    /** Alice invites by email through the invite screen the option opens. */
    private static void invite(Activity chat, String email) throws Exception {
        shadowOf(chat).clickMenuItem(R.id.menu_conversation_invite);
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        AppHost.nextOwnActivity();
        Activity invite = AppHost.follow(asked.intent);
        // Its own bar alone; Done is disabled until an address is typed.
        assertNull(((android.support.v7.app.AppCompatActivity) invite).getSupportActionBar());
        View done = invite.findViewById(com.belrazo.mepsdk.R.id.btn_right_custom);
        assertFalse(done.isEnabled());
        AppHost.saveScreen(invite, new File("target/invite-via-email-empty.png"));
        ((EditText) invite.findViewById(com.belrazo.mepsdk.R.id.edit_email)).setText(email);
        assertTrue(done.isEnabled());
        AppHost.saveScreen(invite, new File("target/invite-via-email.png"));
        done.performClick();
        shadowOf(chat).receiveResult(asked.intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
    }

    /** Alice picks a file in the system's picker the option opens. */
    private static void pick(Activity chat, int option, File file) {
        shadowOf(chat).clickMenuItem(option);
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A chat push as the push service delivers it, tagged with its binder. */
    private static void push(String binderId, String title) {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("action_loc_key", "BCM"),
                new RemoteMessage.Notification(title, "Hello", binderId)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String whiteboardId(String binderId) {
        for (JsonObject b : server.state().binderRecords()) {
            for (JsonElement file : binderId.equals(b.get("id").getAsString()) ? b.getAsJsonArray("_files") : new JsonArray()) {
                if ("\"whiteboard\"".equals(String.valueOf(file.getAsJsonObject().get("type")))) {
                    return file.getAsJsonObject().get("id").getAsString();
                }
            }
        }
        return null;
    }

    private static int notificationLevel(String binderId, String userId) {
        for (JsonObject b : server.state().binderRecords()) {
            if (binderId.equals(b.get("id").getAsString()) && b.has("_notification_levels")) {
                return b.getAsJsonObject("_notification_levels").get(userId).getAsInt();
            }
        }
        return -1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theConversationAroundTheChat() throws Exception {
        final Activity chat = openAliceAndBob();
        assertTrue(StandInServer.idleUntil(() -> "Alice and Bob".equals(header(chat, R.id.conversation_title))
                && "2 members".equals(header(chat, R.id.conversation_member_count))));

        // Carol joins; inviting her again shows the refusal.
        invite(chat, "carol@example.com");
        assertTrue(StandInServer.idleUntil(() -> "3 members".equals(header(chat, R.id.conversation_member_count))));
        assertTrue(server.state().members("B1").contains("U3"));
        invite(chat, "carol@example.com");
        assertTrue(StandInServer.idleUntil(() -> chat.getString(R.string.Conversation_Invite_Failed, 409)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));

        // A document, an image, a video and a whiteboard show in the chat under their names.
        File document = new File(chat.getCacheDir(), "Notes.pdf");
        try (FileOutputStream out = new FileOutputStream(document)) {
            out.write("%PDF-1.4 notes".getBytes("UTF-8"));
        }
        pick(chat, R.id.menu_conversation_document, document);
        final ListView rows = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(rows).contains("Notes.pdf")));
        File image = new File(chat.getCacheDir(), "Harbour.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(chat, R.id.menu_conversation_image, image);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(rows).contains("Harbour.png")));
        File video = new File(chat.getCacheDir(), "Tour.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        pick(chat, R.id.menu_conversation_video, video);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(rows).contains("Tour.mp4")));
        shadowOf(chat).clickMenuItem(R.id.menu_conversation_whiteboard);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(rows).contains(chat.getString(R.string.Whiteboard))));
        // The new whiteboard opens in the page viewer.
        final Intent[] opened = new Intent[1];
        assertTrue(StandInServer.idleUntil(() -> (opened[0] = AppHost.nextOwnActivity()) != null));
        Fragment board = ((FragmentActivity) AppHost.follow(opened[0])).getSupportFragmentManager()
                .findFragmentByTag(PageViewerFragment.TAG);
        assertEquals(whiteboardId("B1"), board.getArguments().getString(PageViewerFragment.ARG_PAGE_ID));

        // A push for the open chat is not shown; one for another chat is.
        NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = notifications.getActiveNotifications().length;
        push("B1", "Alice and Bob");
        assertEquals(before, notifications.getActiveNotifications().length);
        push("B2", "Alice's room");
        assertEquals(before + 1, notifications.getActiveNotifications().length);
        push("B10", "Missed call");
        assertEquals(before + 2, notifications.getActiveNotifications().length);

        // The call button opens Call now with the chat's members: Carol taken off, Start rings Bob.
        chat.findViewById(R.id.conversation_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity callNow = AppHost.follow(AppHost.nextOwnActivity());
        ((View) MeetScreenJobTest.withText(callNow.getWindow().getDecorView(), "Carol Cole").getParent()).performLongClick();
        PopupMenu remove = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(remove).getOnMenuItemClickListener().onMenuItemClick(remove.getMenu().getItem(0));
        callNow.findViewById(R.id.btn_right_text).performClick();
        final Activity meet = AppHost.follow(com.belrazo.mepwl.meet.JoinByLinkJobTest.awaitNext());
        assertTrue(meet instanceof LiveMeetActivity);
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(meet).contains("Bob Baker")
                && AppHost.visibleTexts(meet).contains(meet.getString(R.string.Ringing))));
        meet.findViewById(R.id.btn_end_meet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInServer.idleUntil(meet::isFinishing));

        // Options: a new name, a notification level, and Carol removed.
        AlertDialog rename = rename(chat, "Alice and Bob", "Plans with Bob");
        assertTrue(StandInServer.idleUntil(() -> "Plans with Bob".equals(server.state().binderName("B1"))));
        assertTrue(StandInServer.idleUntil(() -> "Plans with Bob".equals(header(chat, R.id.conversation_title))));

        shadowOf(chat).clickMenuItem(R.id.menu_conversation_notifications);
        MeetScreenJobTest.pick((AlertDialog) ShadowDialog.getLatestDialog(), "Nothing");
        assertTrue(StandInServer.idleUntil(() -> notificationLevel("B1", "U1") == 2));

        shadowOf(chat).clickMenuItem(R.id.menu_conversation_members);
        MeetScreenJobTest.pick((AlertDialog) ShadowDialog.getLatestDialog(), "Carol Cole");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInServer.idleUntil(() -> !server.state().members("B1").contains("U3")));
        assertTrue(StandInServer.idleUntil(() -> "2 members".equals(header(chat, R.id.conversation_member_count))));

        // The member count lists the chat's members.
        chat.findViewById(R.id.conversation_member_count).performClick();
        assertTrue(StandInServer.idleUntil(() -> ShadowDialog.getLatestDialog() != rename
                && ShadowDialog.getLatestDialog().isShowing()));
        ListView members = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            names.add(String.valueOf(members.getAdapter().getItem(i)));
        }
        assertEquals("[Alice Archer, Bob Baker]", names.toString());
    }

    /** Options → Rename: its field shows the name, which Alice replaces; answers the dialog. */
    private static AlertDialog rename(Activity chat, String name, String newName) {
        shadowOf(chat).clickMenuItem(R.id.menu_conversation_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        View field = MeetScreenJobTest.withText(rename.getWindow().getDecorView(), name);
        assertTrue("the rename field shows the name", field instanceof EditText);
        ((EditText) field).setText(newName);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return rename;
    }

    /**
     * The 1:1 chat Carol's "+" made is named after Carol as she names herself, in Alice's open chat
     * too; Alice renames it: her header and list, and Carol's list, show the name; a blank name is
     * none, and each sees the other's.
     */
    @Test
    public void renamedOneToOneChatShowsItsNameForBoth() throws Exception {
        try (OtherDevice carol = OtherDevice.logIn(server, "carol@example.com", "Passw0rd!")) {
            JsonObject alice = new JsonObject();
            alice.add("user_ids", JsonParser.parseString("[\"U1\"]"));
            String id = carol.request("CREATE_BINDER", null, alice).getAsJsonObject("data").get("board_id").getAsString();
            final Activity home = MeetScreenJobTest.home();
            final Activity chat = AppHost.openChat(home, "Carol Cole");
            assertTrue(StandInServer.idleUntil(() -> "Carol Cole".equals(header(chat, R.id.conversation_title))));
            // Carol's new name shows in the open chat's header and in Alice's list, with no reopen.
            JsonObject profile = new JsonObject();
            profile.addProperty("last_name", "Crane");
            carol.request("UPDATE_ME", null, profile);
            try {
                assertTrue(StandInServer.idleUntil(() -> "Carol Crane".equals(header(chat, R.id.conversation_title))
                        && AppHost.visibleTexts(home).contains("Carol Crane")));
                rename(chat, "Carol Crane", "Courier schedule");
                assertTrue(StandInServer.idleUntil(() -> "Courier schedule".equals(header(chat, R.id.conversation_title))
                        && AppHost.visibleTexts(home).contains("Courier schedule")));
                assertEquals("Courier schedule", carol.listedName(id));
                rename(chat, "Courier schedule", "   ");
                assertTrue(StandInServer.idleUntil(() -> "Carol Crane".equals(header(chat, R.id.conversation_title))
                        && AppHost.visibleTexts(home).contains("Carol Crane")));
                assertEquals("Alice Archer", carol.listedName(id));
            } finally {
                profile.addProperty("last_name", "Cole");
                carol.request("UPDATE_ME", null, profile);
            }
        }
    }

    /** Carol, a member who does not own "Alice and Bob", is shown its members but not offered Remove. */
    @Test
    public void onlyTheOwnerIsOfferedRemove() throws Exception {
        server.state().seed(aliceAndBob(true));
        try {
            final Activity chat = AppHost.openChat(AppHost.logInFromStart("carol@example.com"), "Alice and Bob");
            assertTrue(StandInServer.idleUntil(() -> "3 members".equals(header(chat, R.id.conversation_member_count))));
            // The members show once the options have them.
            assertTrue(StandInServer.idleUntil(() -> {
                shadowOf(chat).clickMenuItem(R.id.menu_conversation_members);
                return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 3;
            }));
            AlertDialog members = (AlertDialog) ShadowDialog.getLatestDialog();
            MeetScreenJobTest.pick(members, "Bob Baker");
            assertSame(members, ShadowDialog.getLatestDialog());
        } finally {
            server.state().seed(aliceAndBob(false));
        }
    }

    /** The seed's "Alice and Bob", with Carol as a member or without. */
    private static JsonObject aliceAndBob(boolean withCarol) throws Exception {
        JsonArray binders = new JsonArray();
        binders.add(JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"))
                .getAsJsonObject().getAsJsonArray("binders").get(0));
        if (withCarol) {
            binders.get(0).getAsJsonObject().getAsJsonArray("_members").add("U3");
        }
        JsonObject seed = new JsonObject();
        seed.add("binders", binders);
        return seed;
    }
}
