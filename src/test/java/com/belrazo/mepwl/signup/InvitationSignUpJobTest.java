/*
 * Each test unlinks first. launchWith then builds the launcher activity with a register link,
 * skips its queued intents up to the one carrying data, and builds OnBoardingActivity from it.
 * page() polls the fragment manager until a tagged fragment has a view, and createPassPage chains
 * the two to fill the password field once the rules appear. The system-link test seeds an
 * invitation into the server state, resolves an ACTION_VIEW link through the package manager and
 * reads the created user's fields from the server records. The remaining tests check button
 * states, invitation mail counts and the refusal dialog.
 */
package com.belrazo.mepwl.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.host.AppHost;
import com.belrazo.host.LogInFromStart;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.R;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.password2.SignUpFragment;
import com.belrazo.stubserver.ServerRecords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pages that follow an invitation, from the app's start with a register link: create the
 * password (REGISTER with the link's e-mail and token), complete the profile (UPDATE_ME); and,
 * for a link without a token, ask for the invitation e-mail again and resend it. The link as the
 * system hands it opens the invite sign-up with the invitation's e-mail and names.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationSignUpJobTest extends OnStandInServer {

    /**
     * Runs before every test, so each one starts without a linked user.
     */
    @Before
    public void noUser() throws Exception {
        StandInServer.unlink();
    }

    /** The launcher started with a link, as the system starts it. */
    private static AppCompatActivity launchWith(String query) throws Exception {
        // Limiting the intent to the app's own package makes resolveActivity return this app's
        // launcher activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Setting the class name gives the intent a component, which Class.forName below reads.
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The query is appended after action=register; an empty query gives a link with no token
        // or e-mail, which leads to the confirm-invitation page.
        main.setData(Uri.parse("https://127.0.0.1/orgjoin?action=register" + query));
        Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup();
        // Passes over what the app started before (onboarding again while the domain setting
        // still named no server) up to the intent that carries the link.
        Intent next;
        // assertNotNull fails the test if the queue runs dry before any intent carries the link's
        // data.
        do {
            next = AppHost.nextOwnActivity();
            assertNotNull(next);
        } while (next.getData() == null);
        // Only the intent that carries the link is built into an activity; the skipped intents are
        // never started.
        return (AppCompatActivity) Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
    }

    private static View page(final AppCompatActivity activity, final String tag) throws Exception {
        // Both checks are needed because a fragment can be found by tag before its view exists;
        // the tag is the failure message, naming the page that never appeared.
        assertTrue(tag, StandInServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null));
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static View createPassPage(String password) throws Exception {
        AppCompatActivity activity = launchWith("&token=invite-dora&email=dora@example.com&name=Dora");
        final View page = page(activity, "CreatePassFragment");
        // Inside password_view, child 0 is the input and child 1 is the text that holds the rules,
        // as the casts below use them.
        final ViewGroup passwordView = page.findViewById(R.id.password_view);
        // The org's rules (GET_PASSWORD_RULE) are shown under the field.
        assertTrue(StandInServer.idleUntil(() -> ((TextView) passwordView.getChildAt(1)).getText().length() > 0));
        ((EditText) passwordView.getChildAt(0)).setText(password);
        // The page's context is the onboarding activity, which createPasswordThenProfile casts
        // back.
        return page;
    }

    @Test
    public void createPasswordThenProfile() throws Exception {
        View page = createPassPage("Carol-Passw0rd");
        // The create button is enabled only while the typed password meets the shown rules; this
        // one mixes upper and lower case letters with a digit.
        assertTrue(page.findViewById(R.id.btn_create).isEnabled());
        page.findViewById(R.id.btn_create).performClick();

        // The profile page is looked up in the same activity as the create-password page.
        AppCompatActivity activity = (AppCompatActivity) page.getContext();
        View profile = page(activity, "CustomProfileFragment");
        // The linked user's e-mail is the one taken from the link.
        assertEquals("dora@example.com", ProfileInteractorImpl.getInstance().getCurrentUser().getEmail());
        // The page greets the invited person by the link's name and has it as the first name.
        assertEquals("Welcome, Dora", ((TextView) profile.findViewById(R.id.tv_welcome)).getText().toString());
        // The first-name field is filled from the link's name, so only the last name and title are
        // typed.
        assertEquals("Dora", ((EditText) profile.findViewById(R.id.et_first_name)).getText().toString());
        ((EditText) profile.findViewById(R.id.et_last_name)).setText("Carter");
        ((EditText) profile.findViewById(R.id.et_title)).setText("Planner");
        profile.findViewById(R.id.btn_continue).performClick();
        // The update is asynchronous, so the poll waits until both typed values appear on the
        // current user.
        assertTrue(StandInServer.idleUntil(() -> "Planner".equals(ProfileInteractorImpl.getInstance().getCurrentUser().getTitle())
                && "Carter".equals(ProfileInteractorImpl.getInstance().getCurrentUser().getLastName())));

        // Ends by logging in with the invitation's e-mail and the password created above.
        StandInServer.logIn("dora@example.com", "Carol-Passw0rd");
    }

    /** The system hands the https link to the app; the invite sign-up has the invitation's e-mail and names. */
    @Test
    public void systemLinkSignsUpTheInvitedUser() throws Exception {
        // The invitation is stored under the token that the link below carries, with the e-mail
        // and names the form should show.
        ServerRecords.addInvitation(server.state(), "inv-quentin-77", "quentin@example.net", "Quentin", "Ray");
        // The queue is drained and the app launched before the link arrives, as if the app were
        // already open.
        while (AppHost.nextOwnActivity() != null) {
        }
        AppHost.launch();
        // Unlike launchWith's link, this one names the server's port and carries the BROWSABLE
        // category, as a browser's link does.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1:" + server.port()
                + "/orgjoin?action=register&token=inv-quentin-77&email=quentin@example.net")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The handling activity is chosen by resolving the intent, as the system would, not by
        // naming a class.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), link).setup();

        AppCompatActivity signUp = (AppCompatActivity) LogInFromStart.startOnly(LogInFromStart.awaitStarted(OnBoardingActivity.class));
        View page = signUp.getSupportFragmentManager().findFragmentByTag(SignUpFragment.TAG).getView();
        assertEquals("Quentin", ((EditText) page.findViewById(R.id.signup_submit_page_first_name)).getText().toString());
        assertEquals("Ray", ((EditText) page.findViewById(R.id.signup_submit_page_last_name)).getText().toString());
        ((EditText) page.findViewById(R.id.signup_submit_page_password)).setText("Qu3ntin-Ray");
        page.findViewById(R.id.signup_submit_page_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The terms dialog is a child fragment of the sign-up form; android.R.id.button1 is the
        // dialog's positive button.
        Fragment form = signUp.getSupportFragmentManager().findFragmentByTag(SignUpFragment.TAG);
        ((DialogFragment) form.getChildFragmentManager().findFragmentByTag("terms_of_service")).getDialog()
                .findViewById(android.R.id.button1).performClick();

        assertNotNull("home did not open", LogInFromStart.awaitStarted(MainActivity.class));
        // The linked user's id is the key for the server records read below.
        String quentin = SdkProvider.getInstance().getUserId();
        assertEquals("quentin@example.net", ServerRecords.userField(server.state(), quentin, "email"));
        assertEquals("Quentin", ServerRecords.userField(server.state(), quentin, "first_name"));
        assertEquals("Ray", ServerRecords.userField(server.state(), quentin, "last_name"));
    }

    @Test
    public void passwordBreakingARuleCannotBeCreated() throws Exception {
        // This password has no upper case letter and no digit, so create stays disabled.
        View page = createPassPage("carolpassword");
        assertFalse(page.findViewById(R.id.btn_create).isEnabled());
    }

    @Test
    public void linkWithoutTokenResendsTheInvitation() throws Exception {
        // An empty query gives a link without a token, which opens the confirm-invitation page.
        AppCompatActivity activity = launchWith("");
        View confirm = page(activity, "ConfirmInvitationFragment");
        ((EditText) confirm.findViewById(R.id.et_email)).setText("dora@example.com");
        // The send button is enabled only after the typed e-mail is accepted, so its state is
        // polled.
        assertTrue(StandInServer.idleUntil(() -> confirm.findViewById(R.id.btn_send_link).isEnabled()));
        confirm.findViewById(R.id.btn_send_link).performClick();

        View sent = page(activity, "email_sent_fragment");
        assertEquals("dora@example.com", ((TextView) sent.findViewById(R.id.tv_email)).getText().toString());
        // Sending counts one invitation mail, and the resend below must bring the count to 2.
        assertTrue(StandInServer.idleUntil(() -> server.state().mailCount("invitation", "dora@example.com") == 1));
        sent.findViewById(R.id.btn_resend).performClick();
        assertTrue(StandInServer.idleUntil(() -> server.state().mailCount("invitation", "dora@example.com") == 2));
        assertNotNull(server.state().lastMail("invitation", "dora@example.com"));
    }

    @Test
    public void unknownEmailGetsTheServersRefusal() throws Exception {
        AppCompatActivity activity = launchWith("");
        View confirm = page(activity, "ConfirmInvitationFragment");
        ((EditText) confirm.findViewById(R.id.et_email)).setText("stranger@example.net");
        confirm.findViewById(R.id.btn_send_link).performClick();

        // An e-mail unknown to the server is refused, and the refusal is shown as a dialog.
        assertTrue(StandInServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(activity.getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // No e-mail-sent page opens and no mail goes out on refusal.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("email_sent_fragment"));
        assertEquals(0, server.state().mailCount("invitation", "stranger@example.net"));
    }
}
