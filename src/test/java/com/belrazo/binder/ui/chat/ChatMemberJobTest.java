package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.common.framework.R;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start, in "Project room": a tap on Bob's avatar opens his profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMemberJobTest extends OnStandInServer {

    /** The shown row of the list whose text is that. */
    static View row(final ListView list, final String text) throws Exception {
        final View[] found = new View[1];
        assertTrue(text, StandInServer.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(R.id.chat_text);
                if (shown != null && text.contentEquals(shown.getText())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    @Test
    public void bobsAvatarOpensHisProfile() throws Exception {
        Activity landing = AppHost.logInFromStart("alice@example.com");
        Activity chat = ChatBannersJobTest.openFromChatList(landing, "Project room");
        ListView messages = chat.findViewById(R.id.lv_chat_content_list);
        row(messages, "Hello from Bob").findViewById(R.id.chat_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = AppHost.nextOwnActivity();
        assertNotNull("no profile opened", open);
        final Activity profile = AppHost.follow(open);
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(profile).contains("Bob Baker")));
    }
}
