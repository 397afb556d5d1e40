/*
 * Drives the app through intents the way the system delivers them. open() resolves an intent
 * against the manifest's filters and builds the activity that takes it. openLinkAs logs a user in,
 * opens a browser link and waits for the activity class the app goes on to start. Links are built
 * on base(), the server's own address. Each test checks the outcome both on screen and in the
 * server's records read through server.state() and ServerRecords. The tests cover a quick-connect
 * card (connecting twice), an unknown token, a meet link, and a share handed to a picked chat.
 */
package com.belrazo.mepwl.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.core.share.ShareIntentHelper;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.host.AppHost;
import com.belrazo.host.LogInFromStart;
import com.belrazo.host.OnStandInServer;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.profile.QuickConnectFragment;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.invitation.BusinessCardActivity;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;
import com.belrazo.host.StandInServer;
import com.belrazo.stubserver.ServerRecords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Links into the app from its start: a quick-connect https link opens its owner's business card
 * and Connect makes a relation and the two contacts, once; an unknown token shows the card's invalid-link page; a meet link
 * reaches the join screen; a share from another app is handed to the chat the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksIntoAppJobTest extends OnStandInServer {

    /** The activity the system starts for the intent, as it resolves it from the manifest. */
    private static Activity open(Intent intent) throws Exception {
        // resolveActivity with flags 0 matches the intent against the manifest's intent filters. A
        // null result means no activity of the app declares a matching filter.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity of the app takes " + intent, target);
        // Making the intent explicit lets the built activity see the same intent, component
        // included, that a system launch would give it.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The user logs in from the start and opens the link from a browser; answers the screen the app goes on to ask for. */
    private static Intent openLinkAs(String email, String link, Class<? extends Activity> next) throws Exception {
        AppHost.logInFromStart(email);
        // Every category on an intent must appear in the filter, so only filters declaring
        // BROWSABLE match here, as with a link tapped in a browser. The returned activity is
        // ignored; what counts is the screen the app starts next.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
        Intent started = LogInFromStart.awaitStarted(next);
        assertNotNull(started);
        return started;
    }

    private String base() {
        // The links use the loopback address and the server's port, so the app resolves them
        // against this same server.
        return "https://127.0.0.1:" + server.port();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void quickConnectLinkOpensTheCardAndConnects() throws Exception {
        Activity home = AppHost.logInFromStart("alice@example.com");
        // The quick-connect page opens inside an MXStackActivity, which is the class awaited next.
        ActivityLauncher.launch(home, QuickConnectFragment.class, null);
        final Activity quickConnect = LogInFromStart.startOnly(LogInFromStart.awaitStarted(MXStackActivity.class));
        final TextView linkText = quickConnect.findViewById(com.belrazo.mepsdk.R.id.quick_connect_link_text);
        // The link text fills in only after the server answers, so the test waits for a text
        // starting with base() followed by "/groupjoin" before reading the link.
        assertTrue(StandInServer.idleUntil(() -> linkText.getText().toString().startsWith(base() + "/groupjoin")));
        String link = linkText.getText().toString();

        // addClient returns Cara's user id, which is used below to look up the relation and the
        // contacts.
        String cara = ServerRecords.addClient(server.state(), "cara@example.com", "Cara", "Client", "Passw0rd!");
        // Opening the link as Cara means a second log-in from the start, this time as the client
        // who receives the card.
        final Activity cardScreen = LogInFromStart.startOnly(openLinkAs("cara@example.com", link, BusinessCardActivity.class));
        assertTrue("card shows " + AppHost.visibleTexts(cardScreen),
                StandInServer.idleUntil(() -> AppHost.visibleTexts(cardScreen).contains("Alice Archer")));
        assertTrue(AppHost.visibleTexts(cardScreen).contains(cardScreen.getString(R.string.Connect)));
        // Its Close carries its word (target/business-card.png).
        AppHost.saveScreen(cardScreen, new java.io.File("target/business-card.png"));
        assertEquals(cardScreen.getString(R.string.Close),
                ((android.support.v7.widget.Toolbar) cardScreen.findViewById(R.id.business_card_toolbar)).getNavigationContentDescription());

        cardScreen.findViewById(R.id.business_card_connect).performClick();
        // The test waits for two things at once: the server records a CONFIRMED relation between
        // U1 and Cara, and the card screen switches to its relation-created view.
        assertTrue(StandInServer.idleUntil(() -> "CONFIRMED".equals(ServerRecords.relationStatus(server.state(), "U1", cara))
                && cardScreen.findViewById(R.id.relation_created_name) != null));
        // The page names the card's owner; the two are each other's contacts.
        assertEquals("Alice", ((TextView) cardScreen.findViewById(R.id.relation_created_name)).getText().toString());
        assertEquals("Advisor", ((TextView) cardScreen.findViewById(R.id.relation_created_title)).getText().toString());
        // The contacts come back as JSON text, so the ids are searched with their quotes.
        // Otherwise "U1" would also match an id such as "U12".
        assertTrue(server.state().contacts("U1").contains("\"" + cara + "\"") && server.state().contacts(cara).contains("\"U1\""));

        // A second Connect makes nothing new.
        int binders = server.state().binderCount();
        // The binder count and U1's contact text are kept so a second Connect can be shown to
        // leave both unchanged.
        String contacts = server.state().contacts("U1");
        // Cara is still logged in, so the link is opened directly without a new log-in.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
        final Activity again = LogInFromStart.startOnly(LogInFromStart.awaitStarted(BusinessCardActivity.class));
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(again).contains(again.getString(R.string.Connect))));
        again.findViewById(R.id.business_card_connect).performClick();
        assertTrue(StandInServer.idleUntil(() -> again.findViewById(R.id.relation_created_name) != null));
        // An equal binder count and an identical contacts string show that the second Connect
        // created neither a new binder nor a duplicate contact.
        assertEquals(binders, server.state().binderCount());
        assertEquals(contacts, server.state().contacts("U1"));
    }

    @Test
    public void unknownTokenShowsTheInvalidLinkPage() throws Exception {
        // The token "nosuch" matches no record on the server, so the card screen must show its
        // unrecognized-link text.
        final Activity cardScreen = LogInFromStart.startOnly(
                openLinkAs("bob@example.com", base() + "/groupjoin?action=invite&token=nosuch", BusinessCardActivity.class));
        assertTrue("card shows " + AppHost.visibleTexts(cardScreen), StandInServer.idleUntil(() -> AppHost.visibleTexts(cardScreen)
                .contains(cardScreen.getString(R.string.We_were_unable_to_recognize_the_link))));
    }

    @Test
    public void meetLinkReachesTheJoinScreen() throws Exception {
        // openLinkAs already asserts that HandleJoinMeetActivity starts, and that is the whole
        // check.
        openLinkAs("alice@example.com", base() + "/meet?action=join&sessioncode=alice-room", HandleJoinMeetActivity.class);
    }

    @Test
    public void sharedTextGoesToThePickedChat() throws Exception {
        AppHost.logInFromStart("alice@example.com");
        // A real 4×4 PNG file is written to the cache so the share carries a file that can
        // actually be attached.
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "shared-photo.png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "Notes for Bob")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        // The ACTION_SEND intent with type image/png resolves only to an activity whose filter
        // accepts that action and MIME type.
        Activity sharing = open(share);

        Intent pick = LogInFromStart.awaitStarted(MXStackActivity.class);
        assertNotNull(pick);
        Activity picker = Robolectric.buildActivity(MXStackActivity.class, pick).setup().get();
        final ListView chats = picker.findViewById(com.belrazo.mepsdk.R.id.simple_list);
        // A one-element array lets the lambda store the index. It stays at -1 until a row matches;
        // for example, a match at position 2 sets it to 2, and the last match wins.
        final int[] row = {-1};
        assertTrue(StandInServer.idleUntil(() -> {
            for (int i = 0; i < chats.getCount(); i++) {
                row[0] = "Alice and Bob".equals(chats.getItemAtPosition(i)) ? i : row[0];
            }
            return row[0] >= 0;
        }));
        // The row is clicked with no view, using its position for both position and id.
        chats.performItemClick(null, row[0], row[0]);
        assertTrue(picker.isFinishing());
        // The picker and the sharing activity were built separately, so the picker's result code
        // and data are handed to the sharing activity by hand, for the intent that started the
        // picker.
        shadowOf(sharing).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent chat = LogInFromStart.awaitStarted(OpenChat.ChatActivity.class);
        assertNotNull(chat);
        // The picked chat travels as a Parceler-wrapped extra; unwrapping it must give binder B1,
        // the "Alice and Bob" chat.
        BinderVoMapper vo = Parcels.unwrap(chat.getParcelableExtra("UserBinderVO"));
        assertEquals("B1", vo.getBinder().getId());
        assertTrue(sharing.isFinishing());
        // The chat takes the share: the text is sent and the image added to the chat's binder.
        LogInFromStart.startOnly(chat);
        // The server's binder B1 must show the shared text among its feeds and the photo's file
        // name among its files.
        assertTrue(StandInServer.idleUntil(() -> server.state().binderRecords().stream()
                .filter(b -> "B1".equals(b.get("id").getAsString())).anyMatch(b ->
                        b.getAsJsonArray("_feeds").toString().contains("Notes for Bob")
                                && b.getAsJsonArray("_files").toString().contains("shared-photo.png"))));
        // After the chat has taken the share, no share is expected to remain pending.
        assertEquals(null, ShareIntentHelper.takePendingShare());
    }
}
