package com.belrazo.mepsdk.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.mepsdk.R;
import com.belrazo.binder.ui.vo.BinderVoMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start: Alice's first "Chat" on Bob's profile opens the chat they share (B1);
 * the relations are loaded before that first tap reads them, so no new binder is made.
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

        Intent chat = HomeFromStart.next("ChatActivity");
        BinderVoMapper vo = Parcels.unwrap(chat.getParcelableExtra("UserBinderVO"));
        assertEquals("B1", vo.getBinder().getId());
        assertEquals(binders, server.state().binderCount());
    }
}
