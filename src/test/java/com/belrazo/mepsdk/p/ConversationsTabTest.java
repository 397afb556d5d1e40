/*
 * Logs in to StandInServer and starts MXStackActivity hosting ConversationsFragment with search on
 * and the keyword "room", as the global search would. It then waits until the conversation list
 * holds exactly one row and checks that the row is the user's chat, "Alice's room".
 */
package com.belrazo.mepsdk.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The landing's conversations list as the global search opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTabTest extends OnStandInServer {
    @Test
    public void searchFindsTheUsersChatByName() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");

        // The intent OpenGlobalSearch sends, with "room" typed in already.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        // MXStackActivity gets the fragment by class name in one extra, and the fragment's
        // arguments as a Bundle in another.
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, ConversationsFragment.class.getName());
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("search", true);
        args.putString("keyword", "room");
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        // Robolectric's setup() runs the activity through create, start and resume, so the
        // fragment's views exist before the list is looked up.
        final MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();

        final ListView list = activity.findViewById(R.id.conversation_list);
        // The search answer arrives from the server after layout, so the check is polled through
        // idleUntil instead of being read once.
        assertTrue("the user's chat does not show", StandInServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check comes first because the list may have no adapter until results
                // arrive. A count of exactly 1 also keeps the wait from passing when "room"
                // matches more than one chat.
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        }));
        // The adapter's item at position 0 must equal this String, so the adapter has to hold
        // plain names as its items.
        assertEquals("Alice's room", list.getAdapter().getItem(0));
    }
}
