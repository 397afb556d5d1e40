/*
 * Checks the contacts tab's invitation flows against the test server while Alice is signed in.
 * Each test reaches the contacts tab through contactsTab, acts on views, then drives the main
 * looper until the server-side records hold the expected state. Both tests read that state through
 * server.state() and ServerRecords, so they assert on what the server stored rather than only on
 * what the screen shows.
 */
package com.belrazo.mepsdk.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;
import com.belrazo.stubserver.ServerRecords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The contacts tab's invitations entry from the app's start: the invitations screen lists the
 * invitation not sent yet, and its send button opens the client invite with that relation; a
 * pending invitation is resent (a reminder, it stays pending); the contacts search's "+INVITE" invites the typed e-mail, once
 * when tapped twice.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationsJobTest extends OnStandInServer.AliceLoggedIn {

    /** Home from the launcher, on its contacts tab. */
    private static Activity contactsTab() throws Exception {
        // Drains every activity intent left by earlier steps, so that a later nextOwnActivity
        // returns only intents started by this test.
        while (AppHost.nextOwnActivity() != null) {
        }
        Activity home = AppHost.launch();
        TabLayout tabs = home.findViewById(R.id.bottom_tabs);
        // Index 1 is the contacts tab, and selecting it only queues the change, so the looper is
        // idled before any view on that tab is looked up.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void invitationsEntryListsTheInvitationToSend() throws Exception {
        // Both callbacks set this reference, the id on success and "error N" on failure, so the
        // wait below ends either way.
        final AtomicReference<String> created = new AtomicReference<>();
        RelationManager relations = new RelationManager();
        relations.subscribe(SdkProvider.getBinderSdk(), null);
        relations.create("Frank", "Fox", "frank@example.com", null, null, new BaseApi.Callback<Relation>() {
            @Override
            public void onCompleted(Relation relation) {
                created.set(relation.getId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                created.set("error " + errorCode);
            }
        });
        StandInServer.awaitSet(created);
        Activity home = contactsTab();
        View entry = home.findViewById(R.id.action_view_invitation);
        assertNotNull(entry);
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = AppHost.nextOwnActivity();
        final Activity invitations = AppHost.follow(next);
        final RecyclerView notSent = invitations.findViewById(R.id.recyclerView_init);
        // The list fills asynchronously, so its count is polled under idleUntil rather than read
        // once.
        assertTrue(StandInServer.idleUntil(() -> notSent.getAdapter().getItemCount() == 1));
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these fixed 1000 by 1000 bounds neither getChildAt nor visibleTexts would find a row.
        notSent.measure(0, 0);
        notSent.layout(0, 0, 1000, 1000);
        assertTrue(AppHost.visibleTexts(invitations).contains("Carol Cole"));

        // The invitation sent earlier is pending; resending it mails Frank a reminder.
        final RecyclerView pending = invitations.findViewById(R.id.recyclerView_pending);
        assertTrue(StandInServer.idleUntil(() -> pending.getAdapter().getItemCount() >= 1));
        pending.measure(0, 0);
        pending.layout(0, 0, 1000, 1000);
        // Scans the laid-out rows and stops at the first one whose views include the text "Frank
        // Fox", then taps that row's resend. If no row matches, nothing is tapped and the mail
        // check times out.
        java.util.ArrayList<View> frank = new java.util.ArrayList<>();
        for (int i = 0; i < pending.getChildCount() && frank.isEmpty(); i++) {
            pending.getChildAt(i).findViewsWithText(frank, "Frank Fox", View.FIND_VIEWS_WITH_TEXT);
            if (!frank.isEmpty()) {
                pending.getChildAt(i).findViewById(R.id.tv_resend).performClick();
            }
        }
        assertTrue(StandInServer.idleUntil(
                () -> "reminder".equals(server.state().lastMail("relation_invitation", "frank@example.com"))));
        // It stays pending, and the two are no contacts, until Frank accepts.
        String frankId = server.state().userRecord("frank@example.com").get("id").getAsString();
        // "U1" is used as Alice's user id here and in the search test.
        assertEquals("PENDING", ServerRecords.relationStatus(server.state(), "U1", frankId));
        assertFalse(server.state().contacts("U1").contains(frankId));

        // Taps send on the first not-sent row. The intent that follows is checked by class name
        // and extra and is never followed.
        notSent.getChildAt(0).findViewById(R.id.btn_send).performClick();
        next = AppHost.nextOwnActivity();
        assertEquals("com.belrazo.mepsdk.provision.InviteExternalActivity", next.getComponent().getClassName());
        assertTrue(next.hasExtra("relation"));
    }

    @Test
    public void inviteOfTheSearchedEmailReachesTheServer() throws Exception {
        final Activity home = contactsTab();
        android.view.MenuItem search = ((android.support.v7.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_contacts_search);
        search.expandActionView();
        ((android.support.v7.widget.SearchView) search.getActionView()).setQuery("dora.day@example.org", false);
        shadowOf(Looper.getMainLooper()).idle();
        View invite = home.findViewById(R.id.invite_text);
        assertTrue(invite.isShown());

        // Tapped twice before the answer comes: one relation, with one chat.
        int binders = server.state().binderCount();
        invite.performClick();
        invite.performClick();
        // Both taps land before any answer arrives. A relation count of 1 and a single new chat
        // show the second tap created nothing.
        StandInServer.awaitAnswers();
        String dora = server.state().userRecord("dora.day@example.org").get("id").getAsString();
        assertEquals("PENDING", ServerRecords.relationStatus(server.state(), "U1", dora));
        assertEquals(1, ServerRecords.relationCount(server.state(), "U1", dora));
        assertEquals(binders + 1, server.state().binderCount());
        // Its chat joins Alice's list at once, named by Dora's e-mail while she has no name.
        assertTrue(StandInServer.idleUntil(() -> {
            // The list adapter is read again on each poll, and an item matches only if it equals
            // the e-mail string itself.
            android.widget.ListAdapter chats = ((android.widget.ListView) home.findViewById(R.id.conversation_list)).getAdapter();
            for (int i = 0; i < chats.getCount(); i++) {
                if ("dora.day@example.org".equals(chats.getItem(i))) {
                    return true;
                }
            }
            return false;
        }));
    }
}
