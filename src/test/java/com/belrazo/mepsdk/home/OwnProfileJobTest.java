/*
 * Runs three job tests against the server started by OnStandInServer, each starting with its own
 * login through HomeFromStart and moving from screen to screen by following the next intent the
 * app asks for, matched by class-name suffix. Each test checks both what the screens show and what
 * the server's user or binder records hold afterwards. The png helper writes small image files
 * into the app's cache directory, which the avatar test hands to the app as the picked and the
 * cropped picture. After each click or result the main looper is idled, so work the app posts has
 * run before the next intent or view is read.
 */
package com.belrazo.mepsdk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

/**
 * From the app's start: Alice edits her title and avatar on her own profile (an empty first name
 * is refused, as on the onboarding profile page); her Account tab shows her name and title; she
 * saves an invitation message, the invite-client screen shows it and, once she invites a client
 * with it, the client's profile opens. A client, outside the org's members, invites from that screen
 * itself.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileJobTest extends OnStandInServer {

    /**
     * Writes a 40 by 40 PNG under the given name in the app's cache directory, replacing any file
     * of that name, and returns it; the stream is closed by the try-with-resources before the file
     * is returned, so the whole image is on disk when the app reads it.
     */
    private static File png(String name) throws Exception {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Fills every pixel with one colour so the encoded image has content rather than an
        // all-transparent bitmap.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void editTitleAndAvatar() throws Exception {
        // fromAliceAccount logs Alice in, picks the last tab (index -1 becomes tabCount - 1),
        // asserts the row is shown, clicks it and follows the named screen.
        Activity profile = HomeFromStart.fromAliceAccount(R.id.profile_abstract_group, ".ProfileDetailsActivity");
        profile.findViewById(R.id.profile_detail_edit).performClick();
        Activity edit = AppHost.follow(HomeFromStart.next(".MXStackActivity"));

        EditText first = edit.findViewById(R.id.et_first_name);
        assertEquals("Alice", first.getText().toString());
        // A first name of only spaces must disable Save, so blanks count as empty; the name is put
        // back before saving so the save can go through.
        first.setText("  ");
        assertFalse(edit.findViewById(R.id.btn_save).isEnabled());
        first.setText("Alice");
        ((EditText) edit.findViewById(R.id.et_title)).setText("Senior Advisor");

        // Avatar: choose a picture (the picker is another app), then crop it (the crop screen).
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The avatar tap opens a popup menu; performIdentifierAction runs its choose_picture item
        // as a tap would, and the idle lets the app start the picker.
        edit.findViewById(R.id.iv_edit_avatar).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.choose_picture, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivityForResult takes the intent off the shadow's queue, so the call for
        // the crop request further down returns the crop request and not the picker again.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the picker's answer as if the other app had returned the URI of a fresh PNG.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("picked.png"))));
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The crop request names where the cropped picture is to be written; the test puts its own
        // PNG at that path, and renameTo returns false if the move fails, which the assertion
        // catches.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        File cropped = png("cropped.png");
        assertTrue(cropped.renameTo(new File(output.getPath())));
        // The result carries the same output URI back, as a crop screen would on success.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        shadowOf(Looper.getMainLooper()).idle();

        edit.findViewById(R.id.btn_save).performClick();
        // The edit screen finishes only after saving, so waiting for isFinishing orders the save
        // before the server record is read.
        assertTrue(StandInServer.idleUntil(edit::isFinishing));
        JsonObject alice = server.state().userRecord("alice@example.com");
        assertEquals("Senior Advisor", alice.get("title").getAsString());
        assertTrue(alice.has("picture"));
        // The name is unchanged, since the first name was restored to Alice before Save.
        assertEquals("Alice Archer", alice.get("name").getAsString());
    }

    @Test
    public void invitationMessageReachesTheInviteClientScreen() throws Exception {
        final Activity main = HomeFromStart.logIn("alice@example.com");
        HomeFromStart.selectTab(main, -1);
        final TextView name = main.findViewById(R.id.profile_name);
        // The Account tab fills its name asynchronously, so the test waits for it before reading
        // the title, which is checked at once.
        assertTrue(StandInServer.idleUntil(() -> "Alice Archer".contentEquals(name.getText())));
        assertEquals("Advisor", ((TextView) main.findViewById(R.id.profile_title)).getText().toString());
        main.findViewById(R.id.profile_invitation_msg_group).performClick();
        Activity screen = AppHost.follow(HomeFromStart.next(".InvitationMessageActivity"));
        String text = "Hello from Alice: welcome aboard.";
        ((EditText) screen.findViewById(R.id.et_invitation_message)).setText(text);
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(StandInServer.idleUntil(screen::isFinishing));
        // The message is stored inside the user's _tags, so the test looks for it in that field's
        // JSON text.
        assertTrue(server.state().userRecord("alice@example.com").get("_tags").toString().contains(text));

        // The invite-client entry (contacts "+") is offered to orgs without SSO: this one as such.
        com.belrazo.binder.ui.util.PrefUtils.remove(main, "moxo_idps");
        HomeFromStart.selectTab(main, 1);
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        android.view.MenuItem plus = toolbar.getMenu().findItem(R.id.menu_contacts_plus);
        assertTrue(plus.isVisible());
        // Calls the activity's handler directly with the menu item, as a tap on it would.
        main.onOptionsItemSelected(plus);
        final Activity invite = AppHost.follow(HomeFromStart.next(".InviteExternalActivity"));
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(invite).contains(text)));

        // Then the new client's channel is made and the client's profile opens.
        ((EditText) invite.findViewById(R.id.et_fn)).setText("Erin");
        ((EditText) invite.findViewById(R.id.et_ln)).setText("Eve");
        ((EditText) invite.findViewById(R.id.et_email)).setText("erin@example.com");
        // Lets the work posted by the text changes run before the toolbar's menu item is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.Toolbar inviteBar = invite.findViewById(R.id.toolbar);
        invite.onOptionsItemSelected(inviteBar.getMenu().findItem(R.id.menu_next));
        final Activity channels = AppHost.follow(HomeFromStart.next(".CreateSocialChannelActivity"));
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(channels).contains(text)));
        // Selects the org row before create, so the new channel is made within that org.
        HomeFromStart.tap(channels, "Stand-in Org");
        channels.findViewById(R.id.action_view_create).performClick();
        Activity erin = AppHost.follow(HomeFromStart.next(".ProfileDetailsActivity"));
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(erin).contains("erin@example.com")));
    }

    @Test
    public void clientInvitesAnotherFromTheInviteClientScreen() throws Exception {
        // Bob is a client of the org; the org, as above, one without SSO.
        Activity main = HomeFromStart.logIn("bob@example.com");
        com.belrazo.binder.ui.util.PrefUtils.remove(main, "moxo_idps");
        HomeFromStart.selectTab(main, 1);
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menu_contacts_plus));
        Activity invite = AppHost.follow(HomeFromStart.next(".InviteExternalActivity"));
        ((EditText) invite.findViewById(R.id.et_fn)).setText("Dave");
        ((EditText) invite.findViewById(R.id.et_ln)).setText("Doe");
        ((EditText) invite.findViewById(R.id.et_email)).setText("dave@example.com");
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.Toolbar inviteBar = invite.findViewById(R.id.toolbar);
        android.view.MenuItem inviteItem = inviteBar.getMenu().findItem(R.id.menu_invite);
        // For this user the toolbar offers Invite and hides Next, so the invitation is sent from
        // this screen without going on to the channel screen.
        assertTrue(inviteItem.isVisible() && !inviteBar.getMenu().findItem(R.id.menu_next).isVisible());
        invite.onOptionsItemSelected(inviteItem);
        // The server holds Dave, Bob's confirmed relation to him, and their chat with Bob's welcome.
        String welcome = invite.getString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
        // Waits until the welcome text shows up in any binder record's JSON, which marks the chat
        // as made.
        assertTrue(StandInServer.idleUntil(() -> server.state().binderRecords().toString().contains(welcome)));
        String dave = server.state().userRecord("dave@example.com").get("id").getAsString();
        // U2 is passed as it stands as the inviting side of the relation.
        assertEquals("CONFIRMED", com.belrazo.stubserver.ServerRecords.relationStatus(server.state(), "U2", dave));
        // Advances the main looper's clock by 600 ms so work posted with a delay up to that long
        // has run before the next started screen is polled.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        Activity profile = AppHost.follow(HomeFromStart.next(".ProfileDetailsActivity"));
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(profile).contains("dave@example.com")));
    }
}
