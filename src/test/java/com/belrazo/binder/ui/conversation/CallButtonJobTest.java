package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetScreenJobTest;
import com.belrazo.common.framework.R;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The chat header's call button in a 1:1 chat (Alice calls Bob) and in a chat with a scheduled
 * meet (the meet starts), and none in a chat whose settings turn meets off, from the app's start;
 * the chats are in stubs/server/seed-call-button.json.
 */
@RunWith(RobolectricTestRunner.class)
public class CallButtonJobTest extends OnStandInServer.AliceLoggedIn {

    @BeforeClass
    public static void freshProcessAndChats() throws Exception {
        // Nulling the tracker's static instance lets it be created again for this run's
        // application instead of reusing one left by an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(ForegroundTracker.class, "instance", null);
        // The seed file is read as UTF-8 and merged into the server state; the chat names the
        // tests open must exist in it.
        server.state().seed(JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/seed-call-button.json")), "UTF-8")).getAsJsonObject());
    }

    /** Alice opens the chat of that name from the list on the home screen and taps its call button. */
    private static Activity callFrom(String name) throws Exception {
        final Activity chat = AppHost.openChat(MeetScreenJobTest.home(), name);
        // Waiting for the title to match ensures the tap lands on the loaded header of this chat;
        // contentEquals compares the CharSequence directly.
        assertTrue(StandInServer.idleUntil(() -> name.contentEquals(((TextView) chat.findViewById(R.id.conversation_title)).getText())));
        chat.findViewById(R.id.conversation_call).performClick();
        // The meet screen is started rather than built here, so the test takes the next started
        // intent and follows it.
        return AppHost.follow(com.belrazo.mepwl.meet.JoinByLinkJobTest.awaitNext());
    }

    /** Alice ends the meet and confirms: the meet screen closes. */
    private static void end(Activity meet) throws Exception {
        meet.findViewById(R.id.btn_end_meet).performClick();
        // Idling the main looper lets the confirmation dialog show before ShadowDialog reads the
        // latest one.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInServer.idleUntil(meet::isFinishing));
    }

    @Test
    public void aOneToOneChatRingsThePeer() throws Exception {
        final Activity meet = callFrom("Bob Baker");
        assertTrue(meet instanceof LiveMeetActivity);
        // The failure message carries the visible texts, so a mismatch shows what was on screen.
        assertTrue(AppHost.visibleTexts(meet).toString(), StandInServer.idleUntil(() -> AppHost.visibleTexts(meet).contains("Bob Baker")
                && AppHost.visibleTexts(meet).contains(meet.getString(R.string.Ringing))));
        end(meet);
    }

    @Test
    public void aScheduledMeetStartsFromItsChat() throws Exception {
        final Activity meet = callFrom("Quarterly review");
        assertTrue(meet instanceof LiveMeetActivity);
        // The engine holds the key as plain digits, while the screen groups them in threes:
        // "246813579" shows as "246 813 579".
        assertEquals("246813579", MeetEngine.getInstance().getCurrentSessionKey());
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(meet).contains("246 813 579")));
        end(meet);
    }

    @Test
    public void aChatWhoseSettingsTurnOffMeetsOffersNoCall() throws Exception {
        final Activity chat = AppHost.openChat(MeetScreenJobTest.home(), "Team sync");
        assertTrue(StandInServer.idleUntil(() -> "Team sync".contentEquals(((TextView) chat.findViewById(R.id.conversation_title)).getText())));
        // The button must become GONE, not merely disabled; the wait allows for the chat's
        // settings arriving after its title.
        assertTrue(StandInServer.idleUntil(() -> chat.findViewById(R.id.conversation_call).getVisibility() == View.GONE));
    }
}
