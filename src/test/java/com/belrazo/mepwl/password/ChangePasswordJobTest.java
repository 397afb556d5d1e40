package com.belrazo.mepwl.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Change password from the account tab of the home screen the app opens for a linked user:
 * VERIFY_PASSWORD, the org's rules, CHANGE_PASSWORD; afterwards only the new password logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest extends OnStandInServer {
    private ChangePasswordActivity screen;

    @Before
    public void openChangePassword() throws Exception {
        final Activity main = AppHost.logInFromStart("alice@example.com");
        TabLayout tabs = main.findViewById(R.id.bottom_tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        assertTrue(StandInServer.idleUntil(() -> main.findViewById(R.id.profile_change_password) != null
                && main.findViewById(R.id.profile_change_password).isShown()));
        main.findViewById(R.id.profile_change_password).performClick();
        screen = (ChangePasswordActivity) AppHost.follow(AppHost.nextOwnActivity());
    }

    private void verify(String password) {
        ((EditText) screen.findViewById(R.id.verifyPasswordEditText)).setText(password);
        screen.findViewById(R.id.verifyPasswordButton).performClick();
    }

    private static String logIn(String password) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        new AccountApiImpl().loginWithEmail2("alice@example.com", password, null, false, StandInServer.<Void>okOrError(answer));
        return StandInServer.awaitSet(answer);
    }

    @Test
    public void onlyTheNewPasswordLogsIn() throws Exception {
        verify("Passw0rd!");
        assertTrue(StandInServer.idleUntil(() -> screen.findViewById(R.id.password_view) != null));
        EditText newPassword = (EditText) ((ViewGroup) screen.findViewById(R.id.password_view)).getChildAt(0);
        newPassword.setText("N3w-Passw0rd");
        assertTrue(StandInServer.idleUntil(() -> screen.findViewById(R.id.changePasswordButton).isEnabled()));
        screen.findViewById(R.id.changePasswordButton).performClick();
        assertTrue(StandInServer.idleUntil(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        String old = logIn("Passw0rd!");
        assertTrue(old, old.startsWith("401"));
        assertEquals("ok", logIn("N3w-Passw0rd"));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        verify("Wr0ngPassword");
        final TextInputLayout layout = screen.findViewById(R.id.verifyPasswordTextLayout);
        assertTrue(StandInServer.idleUntil(() -> layout.getError() != null));
        assertNull(screen.findViewById(R.id.password_view));
        assertNotNull(screen.findViewById(R.id.verifyPasswordEditText));
    }
}
