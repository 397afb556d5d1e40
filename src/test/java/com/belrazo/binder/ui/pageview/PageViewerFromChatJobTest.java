package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.PageLauncher;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * From the app's start: Alice opens the seeded page P1 of her chat with Bob in the page
 * viewer, chooses her tools, draws a rectangle and a text in a font, and adds a signature field
 * and signs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class PageViewerFromChatJobTest extends OnStandInServer {

    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        assertTrue(what, StandInServer.idleUntil(condition));
    }

    /** The annotation elements of page P1 as the server holds them. */
    private static List<JsonObject> serverElements() {
        List<JsonObject> elements = new ArrayList<>();
        for (JsonObject binder : server.state().binderRecords()) {
            if ("B1".equals(binder.get("id").getAsString()) && binder.has("_page_elements")) {
                for (Map.Entry<String, JsonElement> e : binder.getAsJsonObject("_page_elements").entrySet()) {
                    if ("P1".equals(e.getValue().getAsJsonObject().get("page_id").getAsString())) {
                        elements.add(e.getValue().getAsJsonObject());
                    }
                }
            }
        }
        return elements;
    }

    /** The page's element whose SVG starts with the tag, or null. */
    private static JsonObject serverElement(String svgStart) {
        for (JsonObject element : serverElements()) {
            if (element.get("svg_tag").getAsString().startsWith(svgStart)) {
                return element;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Opens the tool chooser from the toolbar's More, flips the rows of the given tool ids, and saves. */
    private static void chooseTools(MXStackActivity viewer, int... toolIds) {
        viewer.findViewById(R.id.annotation_more).performClick();
        Intent request = shadowOf(viewer).getNextStartedActivityForResult().intent;
        MXStackActivity chooser = Robolectric.buildActivity(MXStackActivity.class, request).setup().get();
        ToolsFragment tools = (ToolsFragment) chooser.getSupportFragmentManager()
                .findFragmentByTag(ToolsFragment.class.getName());
        ListView list = tools.getListView();
        // Every tool is offered, the ones past the sixth too.
        assertEquals(11, list.getAdapter().getCount());
        for (int id : toolIds) {
            list.performItemClick(list.getAdapter().getView(id, null, list), id, id);
        }
        chooser.findViewById(R.id.btn_right_text).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(viewer).receiveResult(request, Activity.RESULT_CANCELED, null);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aliceAnnotatesAndSignsThePageFromTheChat() throws Exception {
        final Activity home = AppHost.logInFromStart("alice@example.com");
        waitUntil("the chat list shows the chat", () -> AppHost.visibleTexts(home).contains("Alice and Bob"));

        // The chat's file row names the page: the binder B1 as object id, the page P1 as id. The
        // chat routes that row's tap to PageLauncher.openPage, whose intent opens the viewer.
        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        Attachment3 page = new Attachment3();
        page.setObjectId("B1");
        page.setId("P1");
        PageLauncher.openPage(home, binder, page);
        Intent opened = AppHost.nextOwnActivity();
        assertEquals(MXStackActivity.class.getName(), opened.getComponent().getClassName());
        final MXStackActivity viewer = Robolectric.buildActivity(MXStackActivity.class, opened).setup().get();
        assertTrue(viewer.getSupportFragmentManager().findFragmentByTag(PageViewerFragment.TAG)
                instanceof PageViewerFragment);
        final View pageView = viewer.findViewById(R.id.page_view);
        assertTrue(pageView.getWidth() > 0);

        // The toolbar's annotate button brings out the tool buttons, with More.
        viewer.findViewById(R.id.page_annotation).performClick();
        assertTrue(shown(viewer, R.id.annotation_draw));
        assertFalse(shown(viewer, R.id.annotation_oval));

        // The pen switched off leaves the toolbar; switched on again (with the oval, the ninth
        // tool) it comes back.
        chooseTools(viewer, 0);
        assertFalse(shown(viewer, R.id.annotation_draw));
        chooseTools(viewer, 0, 8);
        assertTrue(shown(viewer, R.id.annotation_draw));
        assertTrue(shown(viewer, R.id.annotation_oval));

        // A rectangle dragged on the page.
        viewer.findViewById(R.id.annotation_rectangle).performClick();
        drag(pageView, 60, 120, 360, 320);
        waitUntil("the rectangle is on the server", () -> serverElement("<rect") != null);
        assertEquals("U1", serverElement("<rect").get("creator").getAsString());

        // A text in the font chosen from the text tool's font list.
        viewer.findViewById(R.id.annotation_text).performClick();
        tap(pageView, 60, 420);
        assertTrue(shown(viewer, R.id.page_text_bar));
        ((TextView) viewer.findViewById(R.id.page_text_input)).setText("Approved");
        // The toolbar's font menu picks monospace; the font list shows it checked, and serif is taken.
        assertTrue(shown(viewer, R.id.ll_text_font_menu));
        viewer.findViewById(R.id.btn_font_3).performClick();
        viewer.findViewById(R.id.page_text_font).performClick();
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView fontList = AppHost.findList(fonts.getWindow().getDecorView());
        assertTrue(((CheckedTextView) fontList.getAdapter().getView(2, null, fontList)).isChecked());
        fontList.performItemClick(fontList.getAdapter().getView(1, null, fontList), 1, 1);
        assertFalse(fonts.isShowing());
        // Opened again, the list keeps serif checked.
        viewer.findViewById(R.id.page_text_font).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView againList = AppHost.findList(again.getWindow().getDecorView());
        assertTrue(((CheckedTextView) againList.getAdapter().getView(1, null, againList)).isChecked());
        assertFalse(((CheckedTextView) againList.getAdapter().getView(0, null, againList)).isChecked());
        again.dismiss();
        viewer.findViewById(R.id.page_text_add).performClick();
        waitUntil("the text is on the server", () -> serverElement("<text") != null);
        String text = serverElement("<text").get("svg_tag").getAsString();
        assertTrue(text, text.contains("font-family=\"serif\"") && text.contains(">Approved</text>"));

        // A signature field placed on the page, assigned to Alice.
        viewer.findViewById(R.id.page_add_signature).performClick();
        tap(pageView, 200, 560);
        waitUntil("the field is on the server", () -> serverElement("<image") != null);
        JsonObject field = serverElement("<image");
        assertEquals(100, field.get("type").getAsInt());
        waitUntil("the field is Alice's to sign", () -> serverElement("<image").has("assignee"));
        assertEquals("U1", serverElement("<image").get("assignee").getAsString());

        // Sign opens the signature screen; with nothing drawn its Done keeps nothing.
        waitUntil("the viewer has the field", () -> {
            viewer.findViewById(R.id.page_sign).performClick();
            return shadowOf(viewer).peekNextStartedActivityForResult() != null;
        });
        Intent signRequest = shadowOf(viewer).getNextStartedActivityForResult().intent;
        MXStackActivity signing = Robolectric.buildActivity(MXStackActivity.class, signRequest).setup().get();
        signing.findViewById(R.id.signature_done).performClick();
        assertFalse(signing.isFinishing());
        assertEquals(viewer.getString(R.string.Viewer_Please_sign_first), ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceManager.getDefaultSharedPreferences(viewer)
                .getString(SignatureFragment.KEY_SIGNATURE_PATH, null));

        // Signed on the pad, Done answers the signature; the viewer signs the field with it.
        drag(signing.findViewById(R.id.signature_pad), 20, 40, 180, 80);
        signing.findViewById(R.id.signature_done).performClick();
        assertTrue(signing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signing).getResultCode());
        shadowOf(viewer).receiveResult(signRequest, Activity.RESULT_OK, shadowOf(signing).getResultIntent());
        waitUntil("the field is signed on the server", () -> serverElement("<image").get("signed").getAsBoolean());
        JsonObject signed = serverElement("<image");
        assertTrue(signed.get("signature_data").getAsString().startsWith("M20.0 40.0"));
        assertEquals("signature.png", signed.get("resource_name").getAsString());
        assertEquals(field.get("id").getAsString(), signed.get("id").getAsString());

        // Done puts the toolbar back; the page shows the rectangle, the text and the signature.
        viewer.findViewById(R.id.page_annotation_done).performClick();
        assertTrue(shown(viewer, R.id.page_detail_main_toolbar));
        AppHost.saveScreen(viewer, new File("target/page-viewer.png"));
    }
}
