/*
 * Drives a sign-up that starts from a scanned quick-connect code, end to end on Robolectric
 * against StandInServer. alicesCode logs a linked user in, opens the quick-connect screen and
 * decodes the QR bitmap it draws with ZXing. The test then unlinks and launches the app with
 * camera permission, types that text into QRScanActivity and hands the scanner's result back to
 * the start screen. The link the app then starts leads through a business card to the sign-up
 * form: email, mailed code (a wrong one first), name, password and terms. The test ends by
 * checking that the device is linked and that the server holds a confirmed relation.
 */
package com.belrazo.mepwl.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.host.AppHost;
import com.belrazo.host.LogInFromStart;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.internal.QRScanActivity;
import com.belrazo.mepsdk.profile.QuickConnectFragment;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.password2.SignUpFragment;
import com.belrazo.mepwl.signup.SelfSignUpJobTest;
import com.belrazo.stubserver.ServerRecords;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * QR sign-up from the app's start: a newcomer scans Alice's quick-connect code with the pre-login
 * page's scan entry, sees her business card, creates an account with the code the server mails
 * (a wrong one is refused) and ends up linked and connected with her.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanSignUpJobTest extends OnStandInServer {

    /** The scan entry shows for an org without SSO (and with scan_rm_enabled, as seeded). */
    @BeforeClass
    public static void orgWithoutSso() throws Exception {
        // Runs once for the class, before any test launches the app, so the start screen already
        // sees that org setup when it decides whether to show the scan entry.
        SelfSignUpJobTest.orgWithoutSso();
    }

    /** What Alice's quick-connect QR code holds, read from the code her screen draws. */
    private static String alicesCode() throws Exception {
        // The quick-connect screen belongs to a logged-in user, so a session is needed here;
        // scanCardAndSignUp unlinks right after this returns.
        Activity home = AppHost.logInFromStart("alice@example.com");
        ActivityLauncher.launch(home, QuickConnectFragment.class, null);
        // ActivityLauncher only requests the screen: awaitStarted waits for the MXStackActivity
        // request and startOnly brings that activity up, so the findViewById calls below reach its
        // views.
        Activity quickConnect = LogInFromStart.startOnly(LogInFromStart.awaitStarted(
                com.belrazo.binder.ui.common.MXStackActivity.class));
        final ImageView image = quickConnect.findViewById(com.belrazo.mepsdk.R.id.quick_connect_qr_code_image);
        final android.widget.TextView link = quickConnect.findViewById(com.belrazo.mepsdk.R.id.quick_connect_link_text);
        // The code is drawn just before the link shows.
        assertTrue(StandInServer.idleUntil(() -> link.getText().length() > 0));
        // The cast requires a BitmapDrawable; any other drawable throws ClassCastException and
        // fails the test.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One ARGB int per pixel, width times height of them; a 300 by 300 bitmap gives 90,000
        // entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Offset 0 and a stride equal to the width pack the rows back to back, which is the layout
        // RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The app's bitmap is the code alone, square to the pixels: read as such (the finder-pattern search misses some codes).
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void scanCardAndSignUp() throws Exception {
        // Read before unlinking, while the user who owns the code is still logged in.
        String code = alicesCode();
        StandInServer.unlink();
        // The empty loop drains every activity start already queued, so later awaitStarted and
        // nextOwnActivity calls see only what this test triggers.
        while (AppHost.nextOwnActivity() != null) {
        }
        // Granted before the app starts, so the app already holds the camera permission when the
        // scan entry is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final AppCompatActivity start = (AppCompatActivity) AppHost.launch();
        // idleUntil runs the main looper until the group both exists and is shown; assertTrue
        // fails the test if it gives up.
        assertTrue(StandInServer.idleUntil(() -> start.findViewById(R.id.unlocking_scan_group) != null
                && start.findViewById(R.id.unlocking_scan_group).isShown()));
        start.findViewById(R.id.unlocking_scan_group).performClick();

        // The scanner takes the code's text (the stand-in of the camera).
        Intent scan = LogInFromStart.awaitStarted(QRScanActivity.class);
        // awaitStarted gives null when no scanner start was requested, which this assert turns
        // into a failure.
        assertNotNull(scan);
        // Built from the exact intent the start screen sent, so the result can be matched back to
        // that request below.
        Activity scanner = Robolectric.buildActivity(QRScanActivity.class, scan).setup().get();
        // Child 0 of the scanner's content root is taken as the text input and child 1 as its
        // submit button; any other layout breaks these casts and indexes.
        LinearLayout root = (LinearLayout) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(code);
        root.getChildAt(1).performClick();
        // Robolectric does not pass results between activities by itself, so the scanner's
        // recorded result code and intent are delivered to the start screen here.
        shadowOf(start).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // The app opens the code's link with itself.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The link is resolved through the package manager; a null target would mean that no
        // activity handles it.
        ResolveInfo target = start.getPackageManager().resolveActivity(link, 0);
        assertNotNull(target);
        // Pinning the resolved component lets Robolectric build exactly that activity with the
        // link's data.
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // setup runs create through resume, during which the activity handles the link.
        Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), link).setup();

        final Activity card = LogInFromStart.startOnly(LogInFromStart.awaitStarted(OnBoardingActivity.class));
        final String createAccount = card.getString(R.string.Create_Account_to_Connect);
        // Both the card owner's name and the create-account label must be visible together before
        // the connect button is pressed.
        assertTrue(StandInServer.idleUntil(() -> AppHost.visibleTexts(card).contains("Alice Archer")
                && AppHost.visibleTexts(card).contains(createAccount)));
        card.findViewById(R.id.business_card_connect).performClick();

        // Connecting without an account starts a second OnBoardingActivity that holds the sign-up
        // form.
        AppCompatActivity signUp = (AppCompatActivity) LogInFromStart.startOnly(LogInFromStart.awaitStarted(OnBoardingActivity.class));
        final View page = signUp.getSupportFragmentManager().findFragmentByTag(SignUpFragment.TAG).getView();
        ((EditText) page.findViewById(R.id.signup_email_page_email)).setText("nina@example.com");
        page.findViewById(R.id.signup_email_page_send).performClick();
        // All three steps live in one ViewFlipper: child 1 is the code step and child 2 the
        // details step.
        final ViewFlipper flipper = page.findViewById(R.id.signup_viewflipper);
        assertTrue(StandInServer.idleUntil(() -> flipper.getDisplayedChild() == 1));
        // A wrong code is refused on the page; the mailed one is confirmed.
        String mailed = server.state().lastMail("verification_code", "nina@example.com");
        // The code field is a container whose first child is the EditText.
        EditText codeInput = (EditText) ((ViewGroup) page.findViewById(R.id.signup_verify_page_code)).getChildAt(0);
        // Only the last digit changes, so the guess keeps the mailed length but is wrong: a code
        // ending in 1 gets a 2 and any other gets a 1, so 483921 becomes 483922 and 483927 becomes
        // 483921. No button is pressed; entering the text triggers the check.
        codeInput.setText(mailed.substring(0, mailed.length() - 1) + (mailed.endsWith("1") ? "2" : "1"));
        assertTrue(StandInServer.idleUntil(() ->
                page.findViewById(R.id.signup_verify_page_error).getVisibility() == View.VISIBLE));
        codeInput.setText(mailed);
        assertTrue(StandInServer.idleUntil(() ->
                page.findViewById(R.id.signup_verify_page_confirmed).getVisibility() == View.VISIBLE));
        // The move to the last step happens after a delay; advancing the looper clock by 1500 ms
        // lets it run before child 2 is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, flipper.getDisplayedChild());
        ((EditText) page.findViewById(R.id.signup_submit_page_first_name)).setText("Nina");
        ((EditText) page.findViewById(R.id.signup_submit_page_last_name)).setText("North");
        ((EditText) page.findViewById(R.id.signup_submit_page_password)).setText("Str0ngPass");
        page.findViewById(R.id.signup_submit_page_submit).performClick();
        Fragment form = signUp.getSupportFragmentManager().findFragmentByTag(SignUpFragment.TAG);
        // Idling lets the terms dialog fragment commit, so the findFragmentByTag call below can
        // see it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog terms = ((DialogFragment) form.getChildFragmentManager().findFragmentByTag("terms_of_service")).getDialog();
        // button1 is the dialog's positive button.
        terms.findViewById(android.R.id.button1).performClick();

        assertTrue(StandInServer.idleUntil(() -> com.belrazo.mepsdk.MEPClient.isLinked()));
        String nina = com.belrazo.binder.sdk.SdkProvider.getInstance().getUserId();
        // Reads the new user's id from the SDK and requires the server's relation between U1 and
        // that id to be CONFIRMED.
        assertEquals("CONFIRMED", ServerRecords.relationStatus(server.state(), "U1", nina));
    }
}
