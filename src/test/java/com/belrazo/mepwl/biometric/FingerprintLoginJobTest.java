package com.belrazo.mepwl.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Fingerprint log-in: enrol the fingerprint after a password login (Enable in the dialog), log out, then log in by
 * fingerprint from the landing page's own prompt; a cancelled prompt leaves the landing page, whose log-in
 * page, and whose unlock page for an org with two sign-ins, offer the fingerprint's button with its word.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceBiometrics.Prompt.class)
public class FingerprintLoginJobTest extends OnStandInServer {

    @Before
    public void device() throws Exception {
        DeviceBiometrics.setUp();
        StandInServer.unlink();
    }

    @Test
    public void enrolAfterPasswordLoginThenLogInByFingerprint() throws Exception {
        enrolAndLogOut();

        // A plain start: the landing page prompts for the fingerprint by itself.
        Activity landing = AppHost.launch();
        assertTrue(landing instanceof OnBoardingActivity);
        assertTrue("no fingerprint prompt", StandInServer.idleUntil(DeviceBiometrics.Prompt::isShowing));
        DeviceBiometrics.Prompt.fingerMatches();
        assertTrue("home did not open", StandInServer.idleUntil(FingerprintLoginJobTest::homeOpened));
        assertTrue(MEPClient.isLinked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void cancelledPromptStaysOnTheLanding() throws Exception {
        enrolAndLogOut();

        Activity landing = AppHost.launch();
        assertTrue(StandInServer.idleUntil(DeviceBiometrics.Prompt::isShowing));
        DeviceBiometrics.Prompt.cancelled();
        assertFalse(StandInServer.idleUntil(FingerprintLoginJobTest::homeOpened));
        assertFalse(landing.isFinishing());
        assertFalse(MEPClient.isLinked());
        assertTrue(AppHost.visibleTexts(landing).contains(landing.getString(R.string.Log_in)));

        // The log-in page offers the fingerprint, its button with its word.
        landing.findViewById(R.id.btn_login).performClick();
        showsItsWord(AppHost.follow(AppHost.nextOwnActivity()), R.id.login_fingerprint, "target/login-fingerprint.png");

        // An org with two sign-ins (SSO and password), as another org's server has it: the unlock page offers it too.
        JsonObject seeded = new JsonObject();
        seeded.add("orgs", JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8")).getAsJsonObject().get("orgs"));
        JsonObject orgs = seeded.deepCopy();
        JsonObject password = JsonParser.parseString("{idp_name: 'Password', idp_id: 'IDP2', idp_roles: ['ROLE_TYPE_LOCAL']}").getAsJsonObject();
        orgs.getAsJsonArray("orgs").get(0).getAsJsonObject().getAsJsonArray("_idps").add(password);
        server.state().seed(orgs);
        landing = AppHost.launch();
        assertTrue(StandInServer.idleUntil(DeviceBiometrics.Prompt::isShowing));
        DeviceBiometrics.Prompt.cancelled();
        showsItsWord(landing, R.id.btn_login_fingerprint, "target/unlock-fingerprint.png");
        server.state().seed(seeded);
    }

    /** The prompt answers an error (too many tries) when fingerprint login is enabled after a password login: home still opens. */
    @Test
    public void promptErrorOnEnableStillOpensHome() throws Exception {
        logInAndEnable();
        DeviceBiometrics.Prompt.lockedOut();
        assertTrue("home did not open", StandInServer.idleUntil(FingerprintLoginJobTest::homeOpened));
        assertTrue(MEPClient.isLinked());
    }

    /** Once the page shows the button, saves the page; the button's word is drawn (dark) under its mark. */
    private static void showsItsWord(Activity page, int buttonId, String png) throws Exception {
        final View button = page.findViewById(buttonId);
        assertTrue(StandInServer.idleUntil(button::isShown));
        AppHost.saveScreen(page, new File(png));
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(drawn));
        int dark = 0;
        for (int y = button.getHeight() - button.getPaddingBottom(); y < button.getHeight(); y++) {
            for (int x = 0; x < button.getWidth(); x++) {
                int pixel = drawn.getPixel(x, y);
                dark += Color.alpha(pixel) == 0xFF && Color.red(pixel) < 0x40 && Color.green(pixel) < 0x40 ? 1 : 0;
            }
        }
        assertTrue("no word drawn", dark > 0);
    }

    /** Password login from the landing's Log in button, Enable in the dialog, finger, home; then log out. */
    private void enrolAndLogOut() throws Exception {
        logInAndEnable();
        DeviceBiometrics.Prompt.fingerMatches();
        assertTrue("home did not open", StandInServer.idleUntil(FingerprintLoginJobTest::homeOpened));

        StandInServer.unlink();
    }

    /** Password login from the landing's Log in button, Enable in the dialog; the fingerprint prompt shows. */
    private void logInAndEnable() throws Exception {
        Activity landing = AppHost.launch();
        assertTrue(StandInServer.idleUntil(() -> AppHost.hasSsoOptions(landing)));
        landing.findViewById(R.id.btn_login).performClick();
        Activity login = AppHost.follow(AppHost.nextOwnActivity());
        ((TextView) login.findViewById(R.id.login_email)).setText("alice@example.com");
        ((TextView) login.findViewById(R.id.login_password)).setText("Passw0rd!");
        login.findViewById(R.id.login_button).performClick();

        assertTrue("no Enable/Skip dialog", StandInServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.Enable), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("no fingerprint prompt", StandInServer.idleUntil(DeviceBiometrics.Prompt::isShowing));
    }

    private static boolean homeOpened() {
        Intent next = AppHost.nextOwnActivity();
        String target = next == null ? "" : next.getComponent().getClassName();
        return target.endsWith(".MainActivity") || target.endsWith(".DashboardActivity");
    }
}
