package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A member profile opened from the app shows the member. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsActivityTest extends OnStandInServer.AliceLoggedIn {

    @Test
    public void memberProfileShowsTheMember() throws Exception {
        android.content.Intent intent = ProfileDetailsActivity.createIntent(RuntimeEnvironment.getApplication(),
                com.belrazo.binder.service.ProfileInteractorImpl.getInstance().getCurrentUser(), false, false);
        org.robolectric.android.controller.ActivityController<ProfileDetailsActivity> controller =
                Robolectric.buildActivity(ProfileDetailsActivity.class, intent);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        final ProfileDetailsActivity activity = controller.setup().get();
        assertTrue("the expected state did not show", StandInServer.idleUntil(
                () -> "Alice Archer".equals(((TextView) activity.findViewById(R.id.profile_detail_name)).getText().toString())));
    }
}
