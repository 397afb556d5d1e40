package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.common.framework.R;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The chat's banners from the app's start: Carol opens "Signing desk" (an invitation waiting for
 * approval, two documents to sign), Alice "Plan approval" (two open transactions); each banner
 * shows its count, a tap opens its list with the binder's items, its close mark (which carries its
 * word, "Close") hides it, a tap on the word too.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBannersJobTest extends OnStandInServer {

    /** The activity the app asked for last. */
    static Activity next() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = AppHost.nextOwnActivity();
        assertNotNull("nothing opened", open);
        return AppHost.follow(open);
    }

    /** Taps the banner and returns what the list it opens shows. */
    private static List<String> listOf(View banner) throws Exception {
        banner.performClick();
        Activity list = next();
        return AppHost.visibleTexts(list);
    }

    /** The shown word laid over a banner's close mark. */
    private static TextView wordOf(View closeMark) {
        TextView word = (TextView) ((ViewGroup) closeMark.getParent()).getChildAt(1);
        assertTrue(word.isShown());
        return word;
    }

    @Test
    public void invitesAndDocumentsBannersShowTheirCountsOpenTheirListsAndClose() throws Exception {
        Activity landing = AppHost.logInFromStart("carol@example.com");
        Activity chat = AppHost.openChat(landing, "Signing desk");
        final View invites = chat.findViewById(R.id.pending_invites_holder);
        final View documents = chat.findViewById(R.id.pending_documents_holder);
        assertTrue(StandInServer.idleUntil(() -> invites.isShown() && documents.isShown()));
        List<String> screen = AppHost.visibleTexts(chat);
        assertTrue(screen.toString(), screen.contains("You have an invitation to approve"));
        assertTrue(screen.toString(), screen.contains("You have 2 documents to sign"));
        assertFalse(chat.findViewById(R.id.transaction_holder).isShown());

        List<String> invitees = listOf(invites);
        assertTrue(invitees.toString(), invitees.contains("Alice Archer"));
        List<String> files = listOf(documents);
        assertTrue(files.toString(), files.contains("Fee agreement") && files.contains("Fee schedule"));
        assertFalse(files.toString(), files.contains("Old terms"));

        assertEquals("Close", wordOf(chat.findViewById(R.id.btn_close_notification)).getText().toString());
        assertEquals("Close", wordOf(chat.findViewById(R.id.btn_close_doc_notification)).getText().toString());
        chat.findViewById(R.id.btn_close_notification).performClick();
        chat.findViewById(R.id.btn_close_doc_notification).performClick();
        assertEquals(View.GONE, invites.getVisibility());
        assertEquals(View.GONE, documents.getVisibility());
    }

    @Test
    public void transactionsBannerShowsItsCountOpensItsListAndCloses() throws Exception {
        Activity plan = AppHost.openChat(AppHost.logInFromStart("alice@example.com"), "Plan approval");
        final View transactions = plan.findViewById(R.id.transaction_holder);
        assertTrue(StandInServer.idleUntil(transactions::isShown));
        assertTrue(AppHost.visibleTexts(plan).contains("You have 2 active transactions"));
        List<String> open = listOf(transactions);
        assertTrue(open.toString(), open.contains("Approve the plan") && open.contains("Sign the fee form"));
        // A tap on the close mark's word closes the banner, and opens no list.
        TextView word = wordOf(plan.findViewById(R.id.btn_close_transaction));
        assertEquals("Close", word.getText().toString());
        int[] at = new int[2];
        word.getLocationInWindow(at);
        View window = plan.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(now, now, action, at[0] + word.getWidth() / 2f, at[1] + word.getHeight() / 2f, 0);
            window.dispatchTouchEvent(touch);
            touch.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, transactions.getVisibility());
        assertNull(AppHost.nextOwnActivity());
    }
}
