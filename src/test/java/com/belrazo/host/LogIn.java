package com.belrazo.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginFragment;

/** A user's way in from the app's start: launcher, onboarding's Log in, the login form, home. */
public final class LogIn {

    private LogIn() {
    }

    /** Logs in from the launcher and answers home once it shows the text (a chat's name). */
    public static Activity fromStart(String email, String password, final String shownText) throws Exception {
        StandInServer.unlink();
        while (AppHost.nextOwnActivity() != null) {
        }
        FragmentActivity onboarding = (FragmentActivity) AppHost.launch();
        onboarding.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = AppHost.nextOwnActivity();
        if (next != null) {
            onboarding = (FragmentActivity) AppHost.follow(next);
        }
        Fragment page = onboarding.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        ((TextView) page.getView().findViewById(R.id.login_email)).setText(email);
        ((TextView) page.getView().findViewById(R.id.login_password)).setText(password);
        page.getView().findViewById(R.id.login_button).performClick();
        final Intent[] home = new Intent[1];
        assertTrue("home opens", StandInServer.idleUntil(() -> (home[0] = AppHost.nextOwnActivity()) != null
                && home[0].getComponent().getClassName().endsWith(".MainActivity")));
        final Activity main = AppHost.follow(home[0]);
        assertTrue("home shows " + shownText,
                StandInServer.idleUntil(() -> AppHost.visibleTexts(main).contains(shownText)));
        return main;
    }
}
