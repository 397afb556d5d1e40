package com.belrazo.mepsdk.profile.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.core.CoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Writing an out-of-office message on the presence pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EditPresenceActivityTest extends OnStandInServer.AliceLoggedIn {

    private static Fragment top(EditPresenceActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    @Test
    public void newMessageIsSavedForTheUser() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPresenceActivity.class)
                .putExtra("fragment_index", 1);
        final EditPresenceActivity activity = Robolectric.buildActivity(EditPresenceActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) top(activity).getView();
        ((Button) list.getChildAt(list.getChildCount() - 1)).performClick();
        assertTrue("the expected state did not show",
                StandInServer.idleUntil(() -> top(activity) instanceof PresenceEditFragment));

        ViewGroup edit = (ViewGroup) top(activity).getView();
        ((EditText) edit.getChildAt(0)).setText("Away");
        ((EditText) edit.getChildAt(1)).setText("Back on Monday");
        View save = edit.getChildAt(2);
        save.performClick();

        PresenceManager presence = CoreManager.getInstance().getPresenceManager();
        assertTrue("the expected state did not show", StandInServer.idleUntil(
                () -> !(top(activity) instanceof PresenceEditFragment) && !presence.getOooMessages().isEmpty()));
        assertEquals("Away", presence.getOooMessages().get(0).getTitle());
        assertEquals("Back on Monday", presence.getOooMessages().get(0).getContent());
    }
}
