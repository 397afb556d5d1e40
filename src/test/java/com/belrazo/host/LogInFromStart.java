package com.belrazo.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belrazo.core.CoreManager;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginFragment;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/** The app's start for a person who logs in: launcher, "Log in", the login page, then home. */
public final class LogInFromStart {

    private LogInFromStart() {
    }

    /** Answers the home screen the app opens after the log-in. */
    public static Activity logIn(String email, String password) throws Exception {
        StandInServer.unlink();
        while (AppHost.nextOwnActivity() != null) {
        }
        final AppCompatActivity onboarding = (AppCompatActivity) AppHost.launch();
        assertTrue("the landing page did not show", StandInServer.idleUntil(() -> CoreManager.getInstance().getGroupManager().hasOrg()
                && onboarding.getSupportFragmentManager().findFragmentByTag("OnBoarding") != null
                && AppHost.hasSsoOptions(onboarding)));
        onboarding.getSupportFragmentManager().findFragmentByTag("OnBoarding").getView()
                .findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The login page opens in an activity of its own, or in the one in front.
        Intent loginPage = AppHost.nextOwnActivity();
        AppCompatActivity login = loginPage == null ? onboarding : (AppCompatActivity) startOnly(loginPage);
        View page = login.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG).getView();
        ((TextView) page.findViewById(R.id.login_email)).setText(email);
        ((TextView) page.findViewById(R.id.login_password)).setText(password);
        page.findViewById(R.id.login_button).performClick();
        final AtomicReference<Intent> home = new AtomicReference<>();
        assertTrue(StandInServer.idleUntil(() -> {
            Intent next = AppHost.nextOwnActivity();
            if (next != null && next.getComponent().getClassName().endsWith(".MainActivity")) {
                home.set(next);
            }
            return home.get() != null;
        }));
        return startOnly(home.get());
    }

    /** Starts the one activity the intent names, as the system would, without following what it starts. */
    public static Activity startOnly(Intent intent) throws Exception {
        assertTrue("no activity asked for", intent != null);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the app to ask for an activity of that class (skipping others); null if it does not. */
    public static Intent awaitStarted(final Class<? extends Activity> type) throws Exception {
        final AtomicReference<Intent> found = new AtomicReference<>();
        StandInServer.idleUntil(() -> {
            Intent next = AppHost.nextOwnActivity();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }
}
