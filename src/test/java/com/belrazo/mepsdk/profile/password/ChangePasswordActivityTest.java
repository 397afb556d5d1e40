package com.belrazo.mepsdk.profile.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/** The change password screen (verify the current password, then set a new one) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends OnStandInServer.AliceLoggedIn {

    @Test
    public void verifiedUserSetsANewPassword() throws Exception {
        ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class);
        // The screens put their own toolbars in the action bar's place, as the manifest's theme allows.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        final ChangePasswordActivity activity = controller.setup().get();

        ((EditText) activity.findViewById(R.id.verifyPasswordEditText)).setText("Passw0rd!");
        activity.findViewById(R.id.verifyPasswordButton).performClick();
        assertTrue("the expected state did not show",
                StandInServer.idleUntil(() -> activity.findViewById(R.id.password_view) != null));

        EditText newPassword = (EditText) ((ViewGroup) activity.findViewById(R.id.password_view)).getChildAt(0);
        newPassword.setText("N3w-Passw0rd");
        assertTrue("the expected state did not show",
                StandInServer.idleUntil(() -> activity.findViewById(R.id.changePasswordButton).isEnabled()));
        activity.findViewById(R.id.changePasswordButton).performClick();

        assertTrue("the expected state did not show", StandInServer.idleUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        final AtomicReference<String> verified = new AtomicReference<>();
        ProfileInteractorImpl.getInstance().verifyPassword("N3w-Passw0rd", StandInServer.<Void>okOrError(verified));
        assertEquals("ok", StandInServer.awaitSet(verified));
    }
}
