package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.common.framework.R;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * From the app's start, Carol in "Project desk": a tap on Bob's avatar opens his profile; the chat's
 * beginning adds a member, edits its description (shown at once) and opens its e-mail address; a
 * bot button's postback and account link reach the server, and the link's page opens; an upload in
 * progress is cancelled from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMemberJobTest extends OnStandInServer {

    /** The shown row of the list whose text is that. */
    static View row(final ListView list, final String text) throws Exception {
        // A one-slot array carries the match out of the lambda, because a lambda cannot assign a
        // local variable.
        final View[] found = new View[1];
        // The text is the failure message, so a timeout names the row it waited for.
        assertTrue(text, StandInServer.idleUntil(() -> {
            // Only the children the list has laid out are searched, so a row scrolled out of view
            // is never found.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(R.id.chat_text);
                // contentEquals compares against the CharSequence directly, which also matches
                // styled text.
                if (shown != null && text.contentEquals(shown.getText())) {
                    found[0] = list.getChildAt(i);
                    // The first matching child in layout order wins and ends the poll.
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** Carol's "Project desk" from the app's start. */
    private static Activity projectDesk() throws Exception {
        // Carol is U3, as the postback and account-link checks below expect.
        Activity landing = AppHost.logInFromStart("carol@example.com");
        return AppHost.openChat(landing, "Project desk");
    }

    /** The project desk as the server holds it. */
    private static JsonObject serverDesk() {
        // The records are searched afresh on each call, so every poll sees the latest server
        // state; null means no record has id B16.
        for (JsonObject binder : server.state().binderRecords()) {
            if ("B16".equals(binder.get("id").getAsString())) {
                return binder;
            }
        }
        return null;
    }

    /** The bot postbacks the server holds for the desk. */
    private static JsonArray postbacks() {
        // The server has no array until the first postback arrives, so an empty one stands in and
        // size() is 0 rather than failing.
        JsonArray postbacks = serverDesk().getAsJsonArray("_bot_postbacks");
        return postbacks == null ? new JsonArray() : postbacks;
    }

    @Test
    public void bobsAvatarOpensHisProfile() throws Exception {
        Activity chat = projectDesk();
        ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        row(messages, "Hello from Bob").findViewById(R.id.chat_avatar).performClick();
        // The activity the avatar tap started; its visible text must come to include Bob's full
        // name.
        final Activity profile = ChatBannersJobTest.next();
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(profile).contains("Bob Baker")));
    }

    @Test
    public void theBeginningEditsTheDescription() throws Exception {
        Activity chat = projectDesk();
        // Waits until the current description shows, so the edit button acts on loaded data and
        // the editor opens filled with it.
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(chat).contains("Our project")));
        chat.findViewById(R.id.chat_beginning_edit).performClick();
        // Idling lets the click's dialog show before it is fetched as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> shown = new ArrayList<>();
        // The field is found by the text it was filled with; the first view carrying that text is
        // taken to be the editable one.
        editor.getWindow().getDecorView().findViewsWithText(shown, "Our project", View.FIND_VIEWS_WITH_TEXT);
        EditText text = (EditText) shown.get(0);
        text.setText("Our project, phase two");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // has() is checked first because the record carries no description key until the save
        // arrives.
        assertTrue(StandInServer.idleUntil(() -> serverDesk().has("description")
                && "Our project, phase two".equals(serverDesk().get("description").getAsString())));
        // The open chat's beginning shows it.
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(chat).contains("Our project, phase two")));
    }

    @Test
    public void theBeginningOpensTheChatsEmailAddress() throws Exception {
        Activity chat = projectDesk();
        // The beginning's buttons appear only after the chat loads, so the test waits for the view
        // before clicking it.
        assertTrue(StandInServer.idleUntil(() -> chat.findViewById(R.id.chat_beginning_email) != null));
        chat.findViewById(R.id.chat_beginning_email).performClick();
        final Activity email = ChatBannersJobTest.next();
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(email).contains("project-desk@chat.example.com")));
    }

    @Test
    public void aBotButtonsPostbackAndAccountLinkReachTheServer() throws Exception {
        Activity chat = projectDesk();
        ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        View buttons = row(messages, "Pick a plan").findViewById(R.id.chat_buttons);
        ((ViewGroup) buttons).getChildAt(0).performClick();
        // The first button sends a postback; the server records which button it was and who
        // pressed it.
        assertTrue(StandInServer.idleUntil(() -> postbacks().size() == 1));
        JsonObject postback = postbacks().get(0).getAsJsonObject();
        assertEquals("plan_basic", postback.get("button_id").getAsString());
        assertEquals("U3", postback.get("actor").getAsString());
        // Any starts already queued are drained next, so the only one left to read afterwards is
        // the page the link opens.
        ChatItemsJobTest.installViewer();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        ((ViewGroup) buttons).getChildAt(1).performClick();
        // The second button asks for an account link; the server stores it with a token.
        assertTrue(StandInServer.idleUntil(() -> serverDesk().has("_bot_account_links")));
        JsonObject link = serverDesk().getAsJsonArray("_bot_account_links").get(0).getAsJsonObject();
        assertEquals("U3", link.get("actor").getAsString());
        // The answer's page, where Carol links her account, opens.
        final Intent[] opened = new Intent[1];
        assertTrue(StandInServer.idleUntil(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // The page must carry that same token, which shows the app opened the server's answer and
        // did not build the link itself.
        assertEquals("https://bot.example.com/link?token=" + link.get("token").getAsString(), opened[0].getDataString());
    }

    @Test
    public void theBeginningAddsAMember() throws Exception {
        Activity chat = projectDesk();
        assertTrue(StandInServer.idleUntil(() -> chat.findViewById(R.id.chat_beginning_add_members) != null));
        chat.findViewById(R.id.chat_beginning_add_members).performClick();
        // The for-result request is captured so its result can be handed back to the chat by hand,
        // since Robolectric does not pass results between activities.
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        // Its return value is discarded; the invite screen is built from the captured intent.
        AppHost.nextOwnActivity();
        Activity invite = AppHost.follow(asked.intent);
        ((EditText) invite.findViewById(com.belrazo.mepsdk.R.id.edit_email)).setText("alice@example.com");
        invite.findViewById(com.belrazo.mepsdk.R.id.btn_right_custom).performClick();
        // The invite's result code and intent go to the chat as the answer to its request, and the
        // chat then adds the member.
        shadowOf(chat).receiveResult(asked.intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        // Alice is U1; the server's member list of B16 must come to include her.
        assertTrue(StandInServer.idleUntil(() -> server.state().members("B16").contains("U1")));
    }

    @Test
    public void cancelsAnUploadInProgressAndNothingIsStored() throws Exception {
        Activity chat = projectDesk();
        ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        // The server holds the UPLOAD_ORIGINAL_FILE reply until this latch opens, so the upload
        // stays in progress while its row is cancelled.
        CountDownLatch uploaded = new CountDownLatch(1);
        server.hold("UPLOAD_ORIGINAL_FILE", uploaded);
        chat.findViewById(R.id.iv_addbutton).performClick();
        chat.findViewById(R.id.btn_attach_file).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://com.example.documents/draft.pdf");
        // Two bytes are enough content for the picker's file to be readable.
        shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{'%', 'P'}));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // The upload's row offers to cancel it while the file is still on its way.
        final View[] cancel = new View[1];
        // Every shown row is scanned on each poll, and the last visible "Cancel" found is kept.
        assertTrue(StandInServer.idleUntil(() -> {
            for (int i = 0; i < messages.getChildCount(); i++) {
                TextView action = messages.getChildAt(i).findViewById(R.id.chat_action);
                if (action != null && action.isShown() && "Cancel".contentEquals(action.getText())) {
                    cancel[0] = action;
                }
            }
            return cancel[0] != null;
        }));
        cancel[0].performClick();
        // Idling lets the confirmation dialog show before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The poll waits for the first feed marked is_uploading and passes only once that feed is
        // also marked deleted; until such a feed exists it keeps polling.
        assertTrue(StandInServer.idleUntil(() -> {
            for (JsonElement feed : serverDesk().getAsJsonArray("_feeds")) {
                if (feed.getAsJsonObject().has("is_uploading")) {
                    return feed.getAsJsonObject().has("is_deleted");
                }
            }
            return false;
        }));
        // Only after the cancel is the held upload released, so the server receives it late and
        // must keep none of it.
        uploaded.countDown();
        assertTrue(StandInServer.idleUntil(() -> serverDesk().getAsJsonArray("_uploads").size() == 0));
        // The whole record is searched as text, so the file name must be absent from every feed,
        // file and upload entry.
        assertFalse(serverDesk().toString(), serverDesk().toString().contains("draft.pdf"));
    }
}
