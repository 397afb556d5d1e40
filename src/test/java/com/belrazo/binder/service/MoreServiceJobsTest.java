package com.belrazo.binder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.sdk.service.ChatServiceImpl;
import com.belrazo.binder.service.AccountApiTest.Outcome;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** More account, profile, relation, search and activity jobs through the service classes against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoreServiceJobsTest extends OnStandInServer {
    @After
    public void release() {
        ProfileInteractorImpl.getInstance().release();
    }

    private static <T> T await(Outcome<T> outcome) throws Exception {
        return outcome.await().result();
    }

    /** A RelationManager subscribed to the relations list, its pushes of added and updated relations kept. */
    private static RelationManager relations(final AtomicReference<List<Relation>> added,
                                             final AtomicReference<List<Relation>> updated) throws Exception {
        RelationManager relations = new RelationManager();
        relations.subscribe(SdkProvider.getBinderSdk(), new ItemStore.ItemListener() {
            public void onAdded(List<Relation> items) {
                added.set(items);
            }

            public void onUpdated(List<Relation> items) {
                updated.set(items);
            }

            public void onRemoved(List<Relation> items) {
            }
        });
        Outcome<Collection<Relation>> all = new Outcome<>();
        relations.fetchAll(all);
        await(all);
        return relations;
    }

    @Test
    public void registersByQrTokenWithTheMailedCode() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        Outcome<String> token = new Outcome<>();
        ProfileInteractorImpl.getInstance().fetchOrgName(token);
        String qrToken = await(token);

        AccountApi api = new AccountApiImpl();
        Outcome<Void> sent = new Outcome<>();
        api.resendLocalEmailCode("fay@example.com", qrToken, sent);
        await(sent);
        String code = server.state().lastMail("verification_code", "fay@example.com");
        Outcome<Void> wrong = new Outcome<>();
        api.verifyLocalEmailCode("fay@example.com", "x" + code, wrong);
        assertEquals(Integer.valueOf(400), wrong.await().errorCode());
        Outcome<Void> verified = new Outcome<>();
        api.verifyLocalEmailCode("fay@example.com", code, verified);
        await(verified);

        Outcome<Void> registered = new Outcome<>();
        api.registerWithQrToken("fay@example.com", code, "Fay", "Fox", "Fay-pass1", qrToken, registered);
        await(registered);
        StandInServer.logIn("fay@example.com", "Fay-pass1");
        assertEquals("Fay Fox", ProfileInteractorImpl.getInstance().getCurrentUser().getName());
    }

    @Test
    public void logsInByOrgClientAndByAccessToken() throws Exception {
        AccountApi api = new AccountApiImpl();
        Outcome<Void> byOrg = new Outcome<>();
        api.loginWithOrgId2("standin-client", "standin-secret", "O1", "bob", byOrg);
        await(byOrg);
        assertEquals("U2", SdkProvider.getSdk().getUserId());

        Outcome<String> token = new Outcome<>();
        ProfileInteractorImpl.getAccessToken(token);
        String bobsToken = await(token);
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        Outcome<Void> byToken = new Outcome<>();
        api.loginWithAccessToken2(bobsToken, byToken);
        await(byToken);
        assertEquals("U2", SdkProvider.getSdk().getUserId());
    }

    @Test
    public void contactUsIsMailed() throws Exception {
        Outcome<Void> sent = new Outcome<>();
        new AccountApiImpl().contactUs2("gus@example.com", "Gus", "Please call me back", sent);
        await(sent);

        assertEquals("Gus: Please call me back", server.state().lastMail("contact_us", "gus@example.com"));
    }

    @Test
    public void profileEditsReachTheUser() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        BinderController profile = ProfileInteractorImpl.getInstance();
        Outcome<Void> info = new Outcome<>();
        profile.createItem(null, null, "Partner", "555-0199", null, info);
        await(info);
        Outcome<Void> initialsText = new Outcome<>();
        profile.setOwner("AA", initialsText);
        await(initialsText);
        Outcome<Void> initials = new Outcome<>();
        profile.updateInitials("files/initials.png", null, initials);
        await(initials);
        Outcome<Void> signature = new Outcome<>();
        profile.updateUserSignature("files/signature.png", signature);
        await(signature);
        Outcome<Void> thumbnail = new Outcome<>();
        profile.moveItem("files/me.png", "files/me2x.png", "files/me4x.png", thumbnail);
        await(thumbnail);

        OrgUser me = profile.getCurrentUser();
        assertEquals("Partner", me.getTitle());
        assertEquals("555-0199", SdkProvider.getSdk().getStringProperty("U1", "", "phone_number"));
        assertEquals("AA", me.getInitialsText());
        assertEquals("files/initials.png", me.getInitials());
        assertTrue(me.hasSignature());
        assertEquals("files/signature.png", me.getSignature());
        assertEquals("files/me2x.png", me.getPicture2x());
    }

    @Test
    public void personalMeetRoomIsTheUsersRoomBoard() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        Outcome<Binder2> room = new Outcome<>();
        ProfileInteractorImpl.getInstance().fetchItem("alice-room", room);

        assertEquals("B2", await(room).getObjectId());
    }

    @Test
    public void relationViaQrTokenIsPushedToItsUser() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        Outcome<String> token = new Outcome<>();
        ProfileInteractorImpl.getInstance().fetchOrgName(token);
        String qrToken = await(token);
        // A new client (Bob has a relation with Alice already, which Connect would find).
        String cara = com.belrazo.stubserver.ServerRecords.addClient(server.state(), "cara@example.com", "Cara", "Client", "Passw0rd!");
        StandInServer.logIn("cara@example.com", "Passw0rd!");
        AtomicReference<List<Relation>> added = new AtomicReference<>();
        RelationManager relations = relations(added, new AtomicReference<List<Relation>>());

        Outcome<Map.Entry<String, Relation>> entry = new Outcome<>();
        relations.findEntry(qrToken, entry);
        Map.Entry<String, Relation> relation = await(entry);

        assertEquals(relation.getValue().getId(), StandInServer.awaitSet(added).get(0).getId());
        assertEquals("[\"U1\",\"" + cara + "\"]", server.state().members(relation.getKey()));
        relations.cleanup();
    }

    @Test
    public void confirmedRelationIsPushedAndSocialConnectionMakesABinder() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        AtomicReference<List<Relation>> updated = new AtomicReference<>();
        RelationManager relations = relations(new AtomicReference<List<Relation>>(), updated);
        Outcome<Relation> created = new Outcome<>();
        relations.create("Hal", "Hunt", "hal@example.com", null, null, created);
        Relation hal = await(created);

        Outcome<String> confirmed = new Outcome<>();
        relations.save(hal, false, confirmed);
        String boardId = await(confirmed);
        assertEquals(hal.getId(), StandInServer.awaitSet(updated).get(0).getId());
        assertEquals(boardId, SdkProvider.getSdk().getStringProperty("U1", hal.getId(), "board_id"));
        assertEquals("CONFIRMED", SdkProvider.getSdk().getStringProperty("U1", hal.getId(), "status"));

        Outcome<String> social = new Outcome<>();
        relations.createSocialConnection("bob@example.com", null, null, null, "U2", 1, social);
        assertEquals("[\"U1\",\"U2\"]", server.state().members(await(social)));
        relations.cleanup();
    }

    @Test
    public void binderSearchFindsAPostedFeed() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        Binder2 chat = new Binder2();
        chat.setId("B1");
        ChatServiceImpl messages = new ChatServiceImpl();
        messages.createChat(chat, null);
        Outcome<Void> posted = new Outcome<>();
        messages.sendTextMessage("The quarterly forms are ready", null, posted);
        await(posted);

        BinderObject binder = new BinderObject();
        binder.setObjectId("B1");
        final AtomicReference<List<ChatMessage>> feeds = new AtomicReference<>();
        new SearchServiceImpl().searchContent("QUARTERLY forms", binder, new SearchService.SearchCallback() {
            public void onError(int code, String message) {
            }

            public void onSearchResults(List<ChatMessage> found, List<Attachment> pages, List<BinderFile> files,
                                        List<BinderTodo> todos, String keyword) {
                feeds.set(found);
            }
        });

        List<ChatMessage> found = StandInServer.awaitSet(feeds);
        assertEquals(1, found.size());
        assertNotEquals("F1", found.get(0).getId());
    }

    @Test
    public void userActivityReachesTheServer() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        Outcome<Void> posted = new Outcome<>();
        new DefaultActivityReporter().subscribe("G2", "T7", "10.0.0.5", "opened the dashboard", posted);
        await(posted);

        List<JsonObject> activities = server.state().activities();
        JsonObject last = activities.get(activities.size() - 1);
        assertEquals("U1", last.get("user_id").getAsString());
        assertEquals("T7", last.get("action_type_id").getAsString());
        assertEquals("Android", last.get("platform").getAsString());
        assertEquals("opened the dashboard", last.get("detail").getAsString());
    }

    @Test
    public void afterLogoutTheServerNoLongerKnowsTheUser() throws Exception {
        StandInServer.logIn("bob@example.com", "Passw0rd!");
        Outcome<Void> out = new Outcome<>();
        ProfileInteractorImpl.getInstance().countUnread(out);
        await(out);

        Outcome<String> token = new Outcome<>();
        ProfileInteractorImpl.getInstance().fetchOrgName(token);
        assertEquals(Integer.valueOf(401), token.await().errorCode());
    }
}
