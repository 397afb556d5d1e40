package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account tab shows the signed-in user from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends OnStandInServer.AliceLoggedIn {

    @Test
    public void accountTabShowsTheSignedInUser() throws Exception {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProfileFragment()).commitNow();
        assertTrue("the expected state did not show", StandInServer.idleUntil(
                () -> "Alice Archer".equals(((TextView) activity.findViewById(R.id.profile_name)).getText().toString())));
        assertEquals("Advisor", ((TextView) activity.findViewById(R.id.profile_title)).getText().toString());
    }
}
