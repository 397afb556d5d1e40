/*
 * Before the class runs, the org list from seed.json is reseeded without its SSO fields. Before
 * each test, the user is unlinked and onboarding launched; once the org is loaded and the sign-up
 * button shows, the button is pressed and the sign-up page and its flipper are kept in the shared
 * fields. The flipper's displayed child shows progress: 0 is the e-mail page, 1 the code page and
 * 2 the password page. sendCodeTo and toPasswordPage move it forward, and each code is read from
 * the server outbox with lastMail.
 */
package com.belrazo.mepwl.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.core.CoreManager;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.password2.SignUpFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Self sign-up from the app's start: the landing page's sign-up button, the e-mail page, the code
 * the stand-in server mails (read from its outbox as a person reads their mail), the password
 * rules, the terms, then the new user is linked and home opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfSignUpJobTest extends OnStandInServer {
    /**
     * Set by openSignUp before each test and shared by the helpers.
     */
    private View page;
    private ViewFlipper flipper;

    /** The landing page offers self sign-up only for an org that names no SSO identity provider. */
    @BeforeClass
    public static void orgWithoutSso() throws Exception {
        // null adds no password rule, so the seed's org keeps its own.
        orgWithoutSso(null);
    }

    /** The seed's org without SSO, with the given password rule (GET_PASSWORD_RULE) if there is one. */
    private static void orgWithoutSso(String passwordRule) throws Exception {
        // The path is resolved against the working directory of the test run.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray orgs = seed.getAsJsonArray("orgs");
        // Both SSO fields are removed, so the org names no identity provider and the sign-up
        // button can show.
        orgs.get(0).getAsJsonObject().remove("_idps");
        orgs.get(0).getAsJsonObject().remove("sso_idp_id");
        if (passwordRule != null) {
            orgs.get(0).getAsJsonObject().add("_password_rule", JsonParser.parseString(passwordRule));
        }
        // Only the orgs array is seeded; the seed's other sections are not passed.
        JsonObject orgsOnly = new JsonObject();
        orgsOnly.add("orgs", orgs);
        server.state().seed(orgsOnly);
    }

    @Before
    public void openSignUp() throws Exception {
        StandInServer.unlink();
        final AppCompatActivity onboarding = (AppCompatActivity) AppHost.launch();
        final View landing = onboarding.getSupportFragmentManager().findFragmentByTag("OnBoarding").getView();
        // The button's visibility is read only after the org is loaded, since the org decides
        // whether sign-up is offered.
        assertTrue(StandInServer.idleUntil(() -> CoreManager.getInstance().getGroupManager().hasOrg()
                && landing.findViewById(R.id.unlocking_signup).getVisibility() == View.VISIBLE));
        landing.findViewById(R.id.unlocking_signup).performClick();
        // Pressing the button queues the sign-up activity's intent, which is followed here.
        AppCompatActivity signUp = (AppCompatActivity) AppHost.follow(AppHost.nextOwnActivity());
        page = signUp.getSupportFragmentManager().findFragmentByTag(SignUpFragment.TAG).getView();
        flipper = page.findViewById(R.id.signup_viewflipper);
    }

    private EditText codeInput() {
        // The code field is a ViewGroup whose first child is the input.
        return (EditText) ((ViewGroup) page.findViewById(R.id.signup_verify_page_code)).getChildAt(0);
    }

    private void sendCodeTo(String email) throws Exception {
        ((EditText) page.findViewById(R.id.signup_email_page_email)).setText(email);
        page.findViewById(R.id.signup_email_page_send).performClick();
        // The flipper reaching child 1 means the code page opened after the send.
        assertTrue(StandInServer.idleUntil(() -> flipper.getDisplayedChild() == 1));
    }

    @Test
    public void signUpWithEmailCodeOpensHome() throws Exception {
        final String email = "dave@example.com";
        sendCodeTo(email);
        // The first code is kept so that a resent code can be told apart from it.
        final String first = server.state().lastMail("verification_code", email);
        assertNotNull(first);
        // Resends the code; the poll waits until the button is enabled again and a different code
        // is in the outbox.
        page.findViewById(R.id.signup_verify_page_send).performClick();
        assertTrue(StandInServer.idleUntil(() -> page.findViewById(R.id.signup_verify_page_send).isEnabled()
                && !first.equals(server.state().lastMail("verification_code", email))));
        // The org's rules (GET_PASSWORD_RULE): 8 characters, a lower case, an upper case, a digit.
        toPasswordPage(server.state().lastMail("verification_code", email), "Dave", "Dawson");
        EditText password = page.findViewById(R.id.signup_submit_page_password);
        password.setText("weakpass");
        // weakpass has no upper case letter and no digit, so submit stays disabled.
        assertFalse(page.findViewById(R.id.signup_submit_page_submit).isEnabled());
        password.setText("Str0ngPass");
        assertTrue(page.findViewById(R.id.signup_submit_page_submit).isEnabled());
        page.findViewById(R.id.signup_submit_page_submit).performClick();

        Fragment signUp = ((AppCompatActivity) page.getContext()).getSupportFragmentManager()
                .findFragmentByTag(SignUpFragment.TAG);
        // Idling lets the terms dialog fragment show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog terms = ((DialogFragment) signUp.getChildFragmentManager().findFragmentByTag("terms_of_service")).getDialog();
        terms.findViewById(android.R.id.button1).performClick();

        assertTrue(StandInServer.idleUntil(() -> {
            Intent next = AppHost.nextOwnActivity();
            // A missing intent becomes an empty name, which matches neither home class, so polling
            // continues.
            String target = next == null ? "" : next.getComponent().getClassName();
            return target.endsWith(".MainActivity") || target.endsWith(".DashboardActivity");
        }));
        assertTrue(com.belrazo.mepsdk.MEPClient.isLinked());
        // Unlinking and logging in again shows that the account was stored with the chosen
        // password.
        StandInServer.unlink();
        StandInServer.logIn(email, "Str0ngPass");
    }

    /** Rules asking for two lower cases, two upper cases and two digits are met by a password that has them apart. */
    @Test
    public void rulesOfTwoAreMetByCharactersApart() throws Exception {
        // Gson's parser reads the unquoted keys of this rule leniently.
        orgWithoutSso("{character: 8, lowercase: 2, uppercase: 2, digit: 2}");
        try {
            // The @Before method already ran with the previous seed, so sign-up is reopened under
            // the new rule.
            openSignUp();
            final String email = "fay@example.com";
            sendCodeTo(email);
            toPasswordPage(server.state().lastMail("verification_code", email), "Fay", "Flynn");
            ((EditText) page.findViewById(R.id.signup_submit_page_password)).setText("aXbY1z2w");
            assertTrue(page.findViewById(R.id.signup_submit_page_submit).isEnabled());
        } finally {
            // Restores the org without a rule even if an assertion fails, so later tests see the
            // seed's own rule.
            orgWithoutSso();
        }
    }

    /** Confirms the code, waits for the password page and its four rules, and types the names. */
    private void toPasswordPage(String code, String firstName, String lastName) throws Exception {
        // Typing a full code is enough to confirm it; no button is pressed.
        codeInput().setText(code);
        assertTrue(StandInServer.idleUntil(() ->
                page.findViewById(R.id.signup_verify_page_confirmed).getVisibility() == View.VISIBLE));
        // After confirmation, 1.5 seconds of looper time pass before the flipper is expected to
        // reach the password page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, flipper.getDisplayedChild());

        ListView rules = page.findViewById(R.id.signup_submit_page_password_rules);
        // The rules list fills asynchronously; four entries match the org's rules.
        assertTrue(StandInServer.idleUntil(() -> rules.getAdapter().getCount() == 4));
        ((EditText) page.findViewById(R.id.signup_submit_page_first_name)).setText(firstName);
        ((EditText) page.findViewById(R.id.signup_submit_page_last_name)).setText(lastName);
    }

    @Test
    public void codeOfWrongLengthIsNotSent() throws Exception {
        final String email = "erin@example.com";
        sendCodeTo(email);
        String code = server.state().lastMail("verification_code", email);
        // The first 5 characters give a code shorter than the mailed one, so it should not be
        // submitted.
        codeInput().setText(code.substring(0, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After the same 1.5 seconds, the flipper stays on the code page and neither the error nor
        // the confirmation shows.
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(View.GONE, page.findViewById(R.id.signup_verify_page_error).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.signup_verify_page_confirmed).getVisibility());
        assertTrue(codeInput().isEnabled());
    }
}
