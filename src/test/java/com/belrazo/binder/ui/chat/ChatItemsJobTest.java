package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.framework.contact.ContactDetailsFragment;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.PageLauncher;
import com.belrazo.binder.ui.flow.BinderFlowFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetScreenJobTest;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.common.framework.R;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.meetsdk.engine.MeetEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opening what a chat's rows hold, from the app's start: Alice opens "What we shared" (seeded with
 * one row of each kind, stubs/server/seed-chat-items.json) and taps a to-do, a page, a file, a link,
 * a contact card and its Save, a voice message, Join on the meet row, a file that is gone, and Call
 * on Bob's missed call.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatItemsJobTest extends OnStandInServer {

    /** Taps the text of the row showing it; answers the next screen asked for (of any app). */
    private static Intent tap(ListView rows, String text) {
        return press(rows, text, R.id.chat_text, null);
    }

    /**
     * Taps the part of the row showing the text, that part showing the label if one is given;
     * answers the next screen asked for (of any app).
     */
    private static Intent press(ListView rows, String text, int part, String label) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof ChatFeed && text.equals(((ChatFeed) item).getMessage().getText())) {
                TextView view = rows.getAdapter().getView(i, null, rows).findViewById(part);
                if (label != null) {
                    assertEquals(label, view.getText().toString());
                }
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A viewer app of the device that views web addresses and files of any kind. */
    static void installViewer() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, links);
        IntentFilter files = new IntentFilter(Intent.ACTION_VIEW);
        files.addCategory(Intent.CATEGORY_DEFAULT);
        files.addDataScheme("https");
        try {
            files.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, files);
    }

    private static boolean rosterHolds(String userId) {
        for (com.belrazo.meetsdk.SessionRoster roster : MeetSessionManager.getInstance().getRosters()) {
            if (userId.equals(roster.getUserId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aliceOpensWhatTheRowsHold() throws Exception {
        // The chat of one row of each kind, and the call whose missed call it shows.
        server.state().seed(com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/seed-chat-items.json")), "UTF-8")).getAsJsonObject());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MeetScreenJobTest.systemBindsMeetService();
        MeetScreenJobTest.noMeetLeftOver();
        installViewer();
        Activity chat = AppHost.openChat(AppHost.logInFromStart("alice@example.com"), "What we shared");
        final ListView rows = chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 9));

        // The to-do opens on the flow screen: the binder and its to-do.
        Intent flow = tap(rows, "To-do: Send the form");
        assertNotNull("the to-do opened nothing", flow);
        assertEquals(MXStackActivity.class.getName(), flow.getComponent().getClassName());
        Bundle args = flow.getBundleExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS);
        assertEquals(BinderFlowFragment.class.getName(), flow.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("B9", args.getString(BinderFlowFragment.ARG_BINDER_ID));
        assertEquals("TD9", args.getString(BinderFlowFragment.ARG_FLOW_ID));

        // The page opens as PageLauncher opens the binder's page PG9 (in the page viewer).
        Intent page = tap(rows, "Page: Form");
        assertNotNull("the page opened nothing", page);
        Binder2 binder = new Binder2();
        binder.setObjectId("B9");
        Attachment pg9 = new Attachment();
        pg9.setObjectId("B9");
        pg9.setId("PG9");
        PageLauncher.openPage((FragmentActivity) chat, binder, pg9);
        Intent expected = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(page.toString(), expected.filterEquals(page));
        assertEquals(String.valueOf(expected.getExtras()), String.valueOf(page.getExtras()));

        // A file opens in the device's viewer as its kind; a link at its address.
        Intent file = tap(rows, "File: Form.pdf");
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals("https://files.example.com/form.pdf", file.getDataString());
        assertEquals("application/pdf", file.getType());
        Intent link = tap(rows, "Link: Help");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://help.example.com", link.getDataString());

        // A contact card shows the contact; its Save offers the card to the device's contacts.
        Intent card = tap(rows, "Contact: Carol Cole");
        assertEquals(ContactDetailsFragment.class.getName(), card.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        final Activity details = AppHost.follow(card);
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(details).contains("Carol Cole")
                && AppHost.visibleTexts(details).contains("carol@example.com")));
        Intent save = press(rows, "Contact: Carol Cole", R.id.chat_action, "Save");
        assertEquals(ContactsContract.Intents.Insert.ACTION, save.getAction());
        assertEquals("Carol Cole", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+1 555 0100", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // The voice message plays in the chat.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        tap(rows, "Voice message");
        MediaPlayer player = ReflectionHelpers.getField(AudioRecorder.getInstance(), "player");
        assertNotNull("the voice message is not playing", player);
        assertTrue(player.isPlaying());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource("https://files.example.com/voice.m4a"),
                shadowOf(player).getDataSource());
        AudioRecorder.getInstance().stop();

        // Join on the meet row: the meet screen in Alice's room, with Alice in it.
        Intent meet = press(rows, "Meet: Alice's room", R.id.chat_action, "Join");
        meet = meet != null ? meet : com.belrazo.mepwl.meet.JoinByLinkJobTest.awaitNext();
        assertEquals(LiveMeetActivity.class.getName(), meet.getComponent().getClassName());
        assertEquals("alice-room", MeetEngine.getInstance().getCurrentSessionKey());
        assertTrue(StandInServer.idleUntil(() -> rosterHolds("U1")));
        MeetScreenJobTest.noMeetLeftOver();

        // A file that is gone: the chat says something went wrong, and opens nothing.
        assertEquals(null, tap(rows, "File: Old.pdf"));
        android.app.Dialog gone = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleTexts(chat).toString(), gone.isShowing());
        gone.dismiss();

        // Bob's missed call: Call back, and Bob's phone rings on the meet screen of the call.
        assertFalse(rosterHolds("U2"));
        assertEquals(null, press(rows, "Missed call from Bob", R.id.chat_action, "Call"));
        android.app.AlertDialog callBack = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(callBack.isShowing());
        callBack.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = com.belrazo.mepwl.meet.JoinByLinkJobTest.awaitNext();
        assertEquals(LiveMeetActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(StandInServer.idleUntil(() -> rosterHolds("U2")));
        MeetScreenJobTest.noMeetLeftOver();
    }
}
