/*
 * Drives Alice's presence settings from her Account tab and checks the result twice: in the
 * _presence object the server holds for her, and on her profile as Bob sees it after logging in as
 * him. alicesProfileAsBob finds Alice among Bob's loaded contacts and follows the profile intent
 * built for her. presence reads the server record afresh on each call, so reads after a change see
 * its new values. findEdit and top find the views and fragments the tests type into.
 */
package com.belrazo.mepsdk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.core.ContactsManager;
import com.belrazo.core.CoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.profile.presence.PresenceEditFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * From the app's start: Alice sets "Busy" from her Account tab and Bob sees it on her profile;
 * she turns out of office on for three days with a preset message and Bob sees that; she adds an
 * out-of-office message of her own; she opens quick connect (QR code and link) from the Account tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceJobTest extends OnStandInServer {

    /**
     * The preset out-of-office text, tapped as a row label and later expected on Bob's view of
     * Alice's profile.
     */
    private static final String AWAY = "I am out of the office and will reply when I return.";

    /**
     * Bob, a client, has no contacts tab: he opens an advisor's profile from their chat (another
     * area's screen), with the intent built here as that screen builds it, for Alice of his
     * contacts.
     */
    private static Activity alicesProfileAsBob() throws Exception {
        Activity main = HomeFromStart.logIn("bob@example.com");
        final AtomicReference<BaseMember> alice = new AtomicReference<>();
        // The callback keeps the last loaded member whose email is Alice's; errors are ignored and
        // leave the reference unset.
        CoreManager.getInstance().getContactsManager().loadContacts(true, 0, new ContactsManager.LoadCallback() {
            @Override
            public void onLoaded(List<BaseMember> users, boolean hasNext, long sequence) {
                for (BaseMember user : users) {
                    if ("alice@example.com".equals(user.getEmail())) {
                        alice.set(user);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        // The contacts load answers asynchronously, so the reference is read only once it has been
        // set.
        StandInServer.awaitSet(alice);
        return AppHost.follow(ProfileDetailsActivity.createIntent(main, alice.get(), false, false));
    }

    /**
     * Reads the record anew on each call instead of caching it.
     */
    private static JsonObject presence() {
        return server.state().userRecord("alice@example.com").getAsJsonObject("_presence");
    }

    @Test
    public void busyThenOutOfOfficeAsBobSeesThem() throws Exception {
        final Activity main = HomeFromStart.logIn("alice@example.com");
        HomeFromStart.selectTab(main, -1);
        assertTrue(main.findViewById(R.id.profile_presence_status_group).isShown());
        main.findViewById(R.id.profile_presence_status_group).performClick();
        Activity presence = AppHost.follow(HomeFromStart.next(".EditPresenceActivity"));
        HomeFromStart.tap(presence, "Busy");
        assertTrue(StandInServer.idleUntil(presence::isFinishing));
        assertEquals(200, presence().get("status").getAsInt());
        final TextView status = main.findViewById(R.id.profile_presence_status_text);
        assertTrue(StandInServer.idleUntil(() -> "Busy".contentEquals(status.getText())));

        final Activity bobsView = alicesProfileAsBob();
        final TextView seen = bobsView.findViewById(R.id.profile_detail_presence_status);
        assertTrue(StandInServer.idleUntil(() -> "Busy".contentEquals(seen.getText())));

        // A fresh login as Alice reaches the presence screen again; presence is reassigned, so it
        // is copied into page for the lambdas, which need an effectively final variable.
        presence = HomeFromStart.fromAliceAccount(R.id.profile_presence_status_group, ".EditPresenceActivity");
        HomeFromStart.tap(presence, AWAY);
        final Activity page = presence;
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(page).contains("Done")));
        // findEdit returns the first shown EditText in depth-first order, which here is the days
        // field.
        EditText days = findEdit(page.getWindow().getDecorView());
        days.setText("3");
        HomeFromStart.tap(page, "Done");
        assertTrue(StandInServer.idleUntil(() -> presence().has("ooo") && presence().get("ooo").getAsBoolean()));
        long period = presence().get("end_time").getAsLong() - presence().get("start_time").getAsLong();
        // Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000, so the stored start
        // and end times are milliseconds apart by exactly that.
        assertEquals(3L * 24 * 60 * 60 * 1000, period);

        final Activity bobsSecondView = alicesProfileAsBob();
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(bobsSecondView).contains("Out of office")
                && AppHost.visibleTexts(bobsSecondView).contains(AWAY)));
    }

    @Test
    public void tooManyDaysAreRefusedInTheField() throws Exception {
        final Activity page = HomeFromStart.fromAliceAccount(R.id.profile_presence_status_group, ".EditPresenceActivity");
        HomeFromStart.tap(page, AWAY);
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(page).contains("Done")));
        // Captured before the Done tap so the comparison shows that nothing reached the server.
        JsonObject before = presence();
        EditText days = findEdit(page.getWindow().getDecorView());
        // Twenty digits are more than a long holds (its largest value has nineteen), so the field
        // must show an error and the screen must stay open.
        days.setText("99999999999999999999");
        HomeFromStart.tap(page, "Done");
        StandInServer.awaitAnswers();
        assertNotNull(days.getError());
        assertFalse(page.isFinishing());
        // JsonObject equality compares the whole trees, so any change to the presence record fails
        // this.
        assertEquals(before, presence());
    }

    @Test
    public void quickConnectFromTheAccountTab() throws Exception {
        Activity quickConnect = HomeFromStart.fromAliceAccount(R.id.profile_quick_connect_group, ".MXStackActivity");
        final TextView link = quickConnect.findViewById(R.id.quick_connect_link_text);
        assertTrue(StandInServer.idleUntil(() -> link.getText().toString().contains("/groupjoin?action=invite&token=")));
        ImageView qrCode = quickConnect.findViewById(R.id.quick_connect_qr_code_image);
        assertNotNull(qrCode.getDrawable());
    }

    /**
     * Takes the last fragment the manager lists; an empty list would throw
     * IndexOutOfBoundsException.
     */
    private static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    @Test
    public void newOutOfOfficeMessageIsSaved() throws Exception {
        final FragmentActivity page = (FragmentActivity) HomeFromStart.fromAliceAccount(
                R.id.profile_presence_ooo_group, ".EditPresenceActivity");
        HomeFromStart.tap(page, "Add Message");
        assertTrue(StandInServer.idleUntil(() -> top(page) instanceof PresenceEditFragment));
        // The edit fragment's root children are used by position: the first two fields, then the
        // view at index 2 that saves them.
        ViewGroup edit = (ViewGroup) top(page).getView();
        ((EditText) edit.getChildAt(0)).setText("Away");
        ((EditText) edit.getChildAt(1)).setText("Back on Monday");
        edit.getChildAt(2).performClick();
        final PresenceManager presence = CoreManager.getInstance().getPresenceManager();
        assertTrue(StandInServer.idleUntil(
                () -> !(top(page) instanceof PresenceEditFragment) && !presence.getOooMessages().isEmpty()));
        assertEquals("Back on Monday", presence.getOooMessages().get(0).getContent());
        // The server keeps ooo_messages as one string, so both texts are looked for inside it.
        String saved = server.state().userRecord("alice@example.com").get("ooo_messages").getAsString();
        assertTrue(saved, saved.contains("Away") && saved.contains("Back on Monday"));
    }

    /**
     * Searches depth-first and returns the first EditText that is shown; isShown is false when the
     * view or any ancestor is hidden, so fields on hidden pages are skipped.
     */
    private static EditText findEdit(android.view.View root) {
        if (root instanceof EditText && root.isShown()) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
