package com.belrazo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part only: starts the launcher activity that the manifest names, then each activity
 * of the app that the one in front starts, as the system would, and shows what the screen holds.
 */
public final class AppHost {

    /** The screens this test started, so that it can end them as the system ends the app. */
    private static final List<org.robolectric.android.controller.ActivityController<? extends Activity>> started = new ArrayList<>();

    private AppHost() {
    }

    /** Ends every screen started so far (its presenters let go of the app's listeners), as the app's end would. */
    public static void endScreens() {
        forgetEarlierTests();
        for (org.robolectric.android.controller.ActivityController<? extends Activity> screen : started) {
            if (!screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
        started.clear();
    }

    /** Screens of an earlier test's app are gone with it. */
    private static void forgetEarlierTests() {
        started.removeIf(screen -> screen.get().getApplication() != RuntimeEnvironment.getApplication());
    }

    /** Launches the app from its manifest; answers the activity in front once the app stops starting new ones. */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        return follow(main);
    }

    /**
     * Whether the landing page has had the org's SSO options from the server; until then its Log in
     * button offers a retry instead of the login page.
     */
    public static boolean hasSsoOptions(Activity landing) {
        Object page = ((android.support.v4.app.FragmentActivity) landing).getSupportFragmentManager().findFragmentByTag("OnBoarding");
        return page != null && org.robolectric.util.ReflectionHelpers.<Boolean>getField(page, "hasRetrievedSsoOptions");
    }

    /**
     * Launcher, landing page (once it has the org and its sign-in options), login page with the user's
     * e-mail and the seed's password, then the home screen the app opens (tabs or dashboard).
     */
    public static Activity logInFromStart(String email) throws Exception {
        StandInServer.unlink();
        while (nextOwnActivity() != null) {
        }
        final Activity landing = launch();
        org.junit.Assert.assertTrue("no sign-in options", StandInServer.idleUntil(
                () -> com.belrazo.core.CoreManager.getInstance().getGroupManager().hasOrg() && hasSsoOptions(landing)));
        landing.findViewById(com.belrazo.mepwl.R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextOwnActivity();
        Activity login = next == null ? landing : follow(next);
        View page = ((android.support.v4.app.FragmentActivity) login).getSupportFragmentManager()
                .findFragmentByTag(com.belrazo.mepwl.login.LoginFragment.TAG).getView();
        ((TextView) page.findViewById(com.belrazo.mepwl.R.id.login_email)).setText(email);
        ((TextView) page.findViewById(com.belrazo.mepwl.R.id.login_password)).setText("Passw0rd!");
        page.findViewById(com.belrazo.mepwl.R.id.login_button).performClick();
        final Intent[] home = new Intent[1];
        org.junit.Assert.assertTrue("home did not open", StandInServer.idleUntil(() -> {
            Intent started = nextOwnActivity();
            String target = started == null ? "" : started.getComponent().getClassName();
            if (target.endsWith(".MainActivity") || target.endsWith(".DashboardActivity")) {
                home[0] = started;
            }
            return home[0] != null;
        }));
        return follow(home[0]);
    }

    /** Taps the row of that name in the home screen's chat list; answers the chat it opens, followed. */
    public static Activity openChat(Activity home, String name) throws Exception {
        return follow(chatIntent(home, name));
    }

    /** Taps the row of that name in the home screen's chat list once it shows; answers the intent it sends. */
    public static Intent chatIntent(final Activity home, String name) throws Exception {
        android.widget.ListView chats = home.findViewById(com.belrazo.mepsdk.R.id.conversation_list);
        org.junit.Assert.assertTrue(StandInServer.idleUntil(() -> visibleTexts(home).contains(name)));
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            if (name.equals(chats.getAdapter().getItem(i))) {
                chats.performItemClick(chats.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = nextOwnActivity();
        org.junit.Assert.assertNotNull("the chat list opened nothing", open);
        return open;
    }

    /** Starts the intent's activity, then follows what it starts; answers the one in front. */
    public static Activity follow(Intent intent) throws Exception {
        Activity front = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            forgetEarlierTests();
            started.add(screen);
            front = screen.get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = nextOwnActivity();
        }
        return front;
    }

    /** The next activity of this app that was asked for, if any; other apps' (browser, mail) are not started. */
    public static Intent nextOwnActivity() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return next;
            }
        }
        return null;
    }

    /** The texts a person sees: shown text views, and the hints of empty fields. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            if (shown.length() == 0 && view instanceof EditText && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            if (shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void saveScreen(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The first list view in the view's tree, or null. */
    public static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
