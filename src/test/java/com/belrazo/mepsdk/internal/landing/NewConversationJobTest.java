package com.belrazo.mepsdk.internal.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.OtherDevice;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contacts.ContactListFragment;
import com.belrazo.mepsdk.conversation.AddMembersFragment;
import com.belrazo.mepsdk.conversation.CreateProjectFragment;
import com.belrazo.mepsdk.conversation.NewConversationFragment;
import com.belrazo.stubserver.ServerRecords;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;

/**
 * The landing's "+" from the app's start: a picked contact opens the chat shared with them, or a
 * new one, which a second pick opens again; "Create project" creates a project of the picked
 * members and the topic; "Invite client" opens its screen, and "Connect via social" with a contact
 * on the org's social channel opens their new chat, and the same chat again after "+" opened
 * their own.
 */
@RunWith(RobolectricTestRunner.class)
public class NewConversationJobTest extends OnStandInServer.AliceLoggedIn {

    private Activity home;

    /** Home from the launcher, then its "+". */
    private AppCompatActivity openNewConversation() throws Exception {
        while (AppHost.nextOwnActivity() != null) {
        }
        home = AppHost.launch();
        assertTrue(home.getClass().getName(), home instanceof MainActivity);
        View plus = home.findViewById(R.id.menu_timeline_plus);
        assertNotNull(plus);
        plus.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = AppHost.nextOwnActivity();
        assertEquals(CreateChatActivity.class.getName(), next.getComponent().getClassName());
        return (AppCompatActivity) AppHost.follow(next);
    }

    /** The contact list of a page, once the row shows; taps it. */
    private static void tapContact(Fragment page, final String name) throws Exception {
        tapRow((ListView) page.getChildFragmentManager().findFragmentById(R.id.layout_fragment).getView(), name);
    }

    private static void tapRow(final ListView rows, final String name) throws Exception {
        assertTrue(StandInServer.idleUntil(() -> position(rows, name) >= 0));
        int at = position(rows, name);
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(rows.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The chat screen the app starts next, by the id of its binder; it names no message, so it opens at its end. */
    private static String nextChat() throws Exception {
        final String[] chat = new String[1];
        assertTrue(StandInServer.idleUntil(() -> {
            Intent next = AppHost.nextOwnActivity();
            if (next != null && next.getComponent().getClassName().endsWith("OpenChat$ChatActivity")) {
                chat[0] = ((BinderVoMapper) Parcels.unwrap(next.getParcelableExtra("UserBinderVO"))).getBinder().getId();
                assertFalse(next.hasExtra("entity_sequence"));
            }
            return chat[0] != null;
        }));
        return chat[0];
    }

    /** How many rows have that name. */
    private static int rows(ListView rows, String name) {
        int count = 0;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            count += name.equals(rows.getAdapter().getItem(i)) ? 1 : 0;
        }
        return count;
    }

    private Set<String> binderIds() {
        return new TreeSet<>(server.state().binderIds());
    }

    /** The stand-in's seed file. */
    private static JsonObject seed() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8")).getAsJsonObject();
    }

    @Test
    public void pickedContactOpensTheirChatOrANewOne() throws Exception {
        // The relations as seeded, where Carol's has no chat (other tests give it one), on a device that knows none yet.
        JsonObject relations = new JsonObject();
        relations.add("relations", seed().get("relations"));
        server.state().seed(relations);
        StandInServer.unlink();
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        AppCompatActivity screen = openNewConversation();
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag(NewConversationFragment.class.getName());
        Set<String> before = binderIds();
        tapContact(page, "Bob Baker");
        assertEquals("B1", nextChat());
        assertTrue(screen.isFinishing());
        assertEquals(before, binderIds());

        screen = openNewConversation();
        page = screen.getSupportFragmentManager().findFragmentByTag(NewConversationFragment.class.getName());
        tapContact(page, "Carol Cole");
        String created = nextChat();
        assertFalse(before.contains(created));
        assertEquals("[U1, U3]", members(created).toString());
        // The landing's list shows the new chat, named after Carol.
        final ListView chats = home.findViewById(R.id.conversation_list);
        assertTrue(StandInServer.idleUntil(() -> position(chats, "Carol Cole") >= 0));

        // Carol again: the chat just made.
        Set<String> withCarol = binderIds();
        screen = openNewConversation();
        tapContact(screen.getSupportFragmentManager().findFragmentByTag(NewConversationFragment.class.getName()), "Carol Cole");
        assertEquals(created, nextChat());
        assertEquals(withCarol, binderIds());
    }

    /** A binder's members on the server, in order. */
    private static Set<String> members(String binderId) {
        Set<String> ids = new TreeSet<>();
        for (com.google.gson.JsonElement id : com.google.gson.JsonParser.parseString(server.state().members(binderId)).getAsJsonArray()) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    @Test
    public void projectOfPickedMembersAndTopic() throws Exception {
        AppCompatActivity screen = openNewConversation();
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag(NewConversationFragment.class.getName());
        page.getView().findViewById(R.id.tv_create_project).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment members = screen.getSupportFragmentManager().findFragmentByTag(AddMembersFragment.TAG);
        assertNotNull(members);
        tapContact(members, "Bob Baker");
        screen.findViewById(R.id.menu_item_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment topicPage = screen.getSupportFragmentManager().findFragmentByTag(CreateProjectFragment.TAG);
        assertNotNull(topicPage);

        // A blank topic leaves "Create" refused.
        Set<String> before = binderIds();
        EditText topic = topicPage.getView().findViewById(R.id.et_topic);
        topic.setText("   ");
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.menu_item_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, binderIds());
        assertTrue(AppHost.nextOwnActivity() == null);

        topic.setText("Launch");
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.menu_item_create).performClick();
        String created = nextChat();
        assertFalse(before.contains(created));
        assertEquals("Launch", server.state().binderName(created));
        assertEquals("[U1, U2]", members(created).toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inviteClientAndConnectViaSocialOpenTheirScreens() throws Exception {
        // The org offers LINE, the channel Alice connects with Carol on; their relation as seeded, with no chat.
        JsonObject seed = seed();
        seed.getAsJsonArray("orgs").get(0).getAsJsonObject().addProperty("line_enabled", true);
        JsonObject orgAndRelations = new JsonObject();
        orgAndRelations.add("orgs", seed.get("orgs"));
        orgAndRelations.add("relations", seed.get("relations"));
        server.state().seed(orgAndRelations);
        // As for an org without SSO, where "Invite client" is offered (the seeded org has one).
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().remove("moxo_idps").commit();
        AppCompatActivity screen = openNewConversation();
        AppHost.saveScreen(screen, new File("target/new-conversation.png"));
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag(NewConversationFragment.class.getName());
        View invite = page.getView().findViewById(R.id.tv_invite_client);
        assertTrue(invite.isShown());
        invite.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = AppHost.nextOwnActivity();
        assertEquals("com.belrazo.mepsdk.provision.InviteExternalActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("open_relation_chat", false));

        // The LINE chat joins Alice's loaded list at once, named after Carol; Carol's list names it after Alice.
        final ListView chats = home.findViewById(R.id.conversation_list);
        assertTrue(StandInServer.idleUntil(() -> position(chats, "Alice and Bob") >= 0));
        final int carols = rows(chats, "Carol Cole");
        Set<String> before = binderIds();
        String chat = connectCarolOnLine(page);
        assertFalse(before.contains(chat));
        assertEquals("[U1, U3]", members(chat).toString());
        assertTrue(StandInServer.idleUntil(() -> rows(chats, "Carol Cole") == carols + 1));
        try (OtherDevice carol = OtherDevice.logIn(server, "carol@example.com", "Passw0rd!")) {
            assertEquals("Alice Archer", carol.listedName(chat));
        }

        // Carol picked on "+": a chat of their own, not the LINE one; then LINE with Carol again: the same chat, and their relation is confirmed.
        screen = openNewConversation();
        tapContact(screen.getSupportFragmentManager().findFragmentByTag(NewConversationFragment.class.getName()), "Carol Cole");
        assertNotEquals(chat, nextChat());
        Set<String> withLine = binderIds();
        screen = openNewConversation();
        assertEquals(chat, connectCarolOnLine(screen.getSupportFragmentManager().findFragmentByTag(NewConversationFragment.class.getName())));
        assertEquals(withLine, binderIds());
        assertEquals("CONFIRMED", ServerRecords.relationStatus(server.state(), "U1", "U3"));
    }

    /** "Connect via social" on the "+" page with Carol on the org's channel, LINE: the chat that opens. */
    private String connectCarolOnLine(Fragment page) throws Exception {
        page.getView().findViewById(R.id.tv_social_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = AppHost.nextOwnActivity();
        assertEquals("com.belrazo.mepsdk.social.CreateSocialChannelActivity", next.getComponent().getClassName());
        AppCompatActivity social = (AppCompatActivity) AppHost.follow(next);
        AppHost.saveScreen(social, new File("target/social-select-client.png"));
        tapRow((ListView) social.getSupportFragmentManager().findFragmentByTag(ContactListFragment.FRAGMENT_TAG).getView(), "Carol Cole");
        // "Select Channel": its navigation goes back, and says so.
        assertEquals(social.getString(R.string.Back), ((Toolbar) social.findViewById(R.id.toolbar)).getNavigationContentDescription());
        AppHost.saveScreen(social, new File("target/social-select-channel.png"));
        View create = social.findViewById(R.id.action_view_create);
        assertFalse(create.isClickable());
        View row = ((ViewGroup) social.findViewById(R.id.rv_channels)).getChildAt(0);
        assertEquals(social.getString(R.string.social_line), ((TextView) row.findViewById(R.id.tv_channel_title)).getText().toString());
        assertTrue(row.isEnabled());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(create.isClickable() && create.findViewById(R.id.tv_create).isEnabled());
        create.performClick();
        return nextChat();
    }
}
