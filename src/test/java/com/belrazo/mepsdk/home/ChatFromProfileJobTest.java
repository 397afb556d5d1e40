package com.belrazo.mepsdk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.OtherDevice;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;
import com.belrazo.binder.ui.vo.BinderVoMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start: Alice's first "Chat" on Bob's profile opens the chat they share (B1);
 * the relations are loaded before that first tap reads them, so no new binder is made. After
 * Carol's invitation is accepted, each sees its chat named after the other, and "+" and her
 * profile open it. Bob's profile shows the picture he set.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFromProfileJobTest extends OnStandInServer {

    @Test
    public void firstChatOpensTheExistingChat() throws Exception {
        Activity main = HomeFromStart.logIn("alice@example.com");
        int binders = server.state().binderCount();
        HomeFromStart.selectTab(main, 1);
        HomeFromStart.tap(main, "Bob Baker");
        Activity profile = AppHost.follow(HomeFromStart.next(".ProfileDetailsActivity"));
        profile.findViewById(R.id.profile_detail_misc_chat).performClick();

        assertEquals("B1", chatOpened());
        assertEquals(binders, server.state().binderCount());
    }

    @Test
    public void withoutMeetsBobsProfileOffersChatButNoCall() throws Exception {
        com.belrazo.binder.c.m.FeatureFlags.getInstance().disable(R.bool.enable_instant_meet);
        try {
            Activity main = HomeFromStart.logIn("alice@example.com");
            HomeFromStart.selectTab(main, 1);
            HomeFromStart.tap(main, "Bob Baker");
            Activity profile = AppHost.follow(HomeFromStart.next(".ProfileDetailsActivity"));
            assertTrue(StandInServer.idleUntil(() -> profile.findViewById(R.id.profile_detail_misc_chat).isShown()));
            assertEquals(android.view.View.GONE, profile.findViewById(R.id.profile_detail_misc_call).getVisibility());
        } finally {
            java.util.Map<?, ?> overrides = org.robolectric.util.ReflectionHelpers.getField(
                    com.belrazo.binder.c.m.FeatureFlags.getInstance(), "overrides");
            overrides.remove(R.bool.enable_instant_meet);
        }
    }

    @Test
    public void aRestrictedUsersChatDoesNotOpenARestrictedChat() throws Exception {
        com.belrazo.stubserver.ServerRecords.restrict(server.state(), "U1", "B1", true);
        try {
            Activity main = HomeFromStart.logIn("alice@example.com");
            HomeFromStart.selectTab(main, 1);
            HomeFromStart.tap(main, "Bob Baker");
            AppHost.follow(HomeFromStart.next(".ProfileDetailsActivity")).findViewById(R.id.profile_detail_misc_chat).performClick();
            StandInServer.awaitAnswers();
            assertEquals(null, AppHost.nextOwnActivity());
        } finally {
            com.belrazo.stubserver.ServerRecords.restrict(server.state(), "U1", "B1", false);
        }
    }

    @Test
    public void acceptedInvitationsChatOpensFromPlusAndProfile() throws Exception {
        // Carol invites Alice, whose own invitation of Carol is not sent yet; Alice accepts on her other device.
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        String accepted;
        try (OtherDevice carol = OtherDevice.logIn(server, "carol@example.com", "Passw0rd!");
             OtherDevice alice = OtherDevice.logIn(server, "alice@example.com", "Passw0rd!")) {
            data.addProperty("email", "alice@example.com");
            data.add("relation_id", carol.request("CREATE_RELATION", null, data).getAsJsonObject("data").get("relation_id"));
            accepted = alice.request("CONFIRM_RELATION", null, data).getAsJsonObject("data").get("board_id").getAsString();
            // Each of the two sees the chat named after the other.
            assertEquals("Alice Archer", carol.listedName(accepted));
        }
        Activity main = HomeFromStart.logIn("alice@example.com");
        assertTrue(StandInServer.idleUntil(() -> HomeFromStart.findText(main.getWindow().getDecorView(), "Carol Cole") != null));
        int binders = server.state().binderCount();
        main.findViewById(R.id.menu_timeline_plus).performClick();
        HomeFromStart.tap(AppHost.follow(HomeFromStart.next(".CreateChatActivity")), "Carol Cole");
        assertEquals(accepted, chatOpened());

        HomeFromStart.selectTab(main, 1);
        HomeFromStart.tap(main.findViewById(R.id.contact_recycleview), "Carol Cole");
        AppHost.follow(HomeFromStart.next(".ProfileDetailsActivity")).findViewById(R.id.profile_detail_misc_chat).performClick();
        assertEquals(accepted, chatOpened());
        assertEquals(binders, server.state().binderCount());
    }

    /** The binder of the chat screen the app starts next. */
    private static String chatOpened() throws Exception {
        BinderVoMapper vo = Parcels.unwrap(HomeFromStart.next("ChatActivity").getParcelableExtra("UserBinderVO"));
        return vo.getBinder().getId();
    }

    @Test
    public void bobsProfileShowsHisPicture() throws Exception {
        // Bob's picture, twice as wide as high (the default avatar is square), which his own device sets.
        java.io.File file = java.io.File.createTempFile("bob", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 100, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        try (OtherDevice bob = OtherDevice.logIn(server, "bob@example.com", "Passw0rd!")) {
            com.google.gson.JsonObject thumbnail = new com.google.gson.JsonObject();
            thumbnail.addProperty("thumbnail_path", android.net.Uri.fromFile(file).toString());
            bob.request("UPDATE_ME_UPDATE_THUMBNAIL", null, thumbnail);
        }
        Activity main = HomeFromStart.logIn("alice@example.com");
        HomeFromStart.selectTab(main, 1);
        HomeFromStart.tap(main, "Bob Baker");
        final Activity profile = AppHost.follow(HomeFromStart.next(".ProfileDetailsActivity"));
        final android.widget.ImageView avatar = profile.findViewById(R.id.profile_detail_avatar);
        // The picture loads once the view has been drawn (frames come as the clock moves).
        assertTrue(StandInServer.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return avatar.getDrawable().getIntrinsicWidth() == 2 * avatar.getDrawable().getIntrinsicHeight();
        }));
    }
}
