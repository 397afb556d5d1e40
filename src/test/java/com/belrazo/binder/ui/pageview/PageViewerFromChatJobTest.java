package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.SecondClient;
import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * From the app's start: Alice taps a page's row in her chat with Bob; the page viewer shows the
 * page's image and Bob's ellipse on it; she is not offered Bob's signature field to sign. She chooses her tools, draws a
 * blue rectangle, a text in a font, a wide pen stroke and an arrow, sees an ellipse Bob adds meanwhile go when he
 * deletes it, adds a signature field and signs it online, in its place; opened again, the page draws her stroke (as
 * wide), arrow and rounded rectangle. Undo and Redo delete and save her shapes again, also after Bob deletes one; an
 * ellipse from her other device is drawn and moved live; her eraser erases only her own. The Select Tool moves her
 * rectangle and not Bob's ellipse; a rectangle undone before the server's answer leaves the server, and Redo makes one.
 * A touch off the page after her pen stroke asks no redraw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class PageViewerFromChatJobTest extends OnStandInServer {

    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        assertTrue(what, StandInServer.idleUntil(condition));
    }

    /**
     * A chat of Alice's and Bob's whose row shows its page P1 (an image, whose path follows): the
     * page holds Bob's green ellipse and a signature field assigned to Bob.
     */
    private static final String SITE_PLAN = "{binders: [{id: B96, name: 'Site plan', _members: [U2, U1], _feeds: [{id: "
            + "F961, type: FEED, actor: U2, text: 'Page: Site plan', created_time: 1700000011000, document: D96}], "
            + "_items: [{id: D96, pages: [P1]}, {id: P1, name: 'Site plan', page_count: 1, path: '%s'}], _page_elements: {"
            + "E961: {id: E961, page_id: P1, type: 8, creator: U2, svg_tag: '<ellipse x=\"20.0\" y=\"20.0\" "
            + "width=\"100.0\" height=\"80.0\" stroke=\"#00cc00\" stroke-opacity=\"1.00\"/>'},"
            + "E962: {id: E962, page_id: P1, type: 100, creator: U2, assignee: U2, signed: false, svg_tag: "
            + "'<image x=\"20.0\" y=\"200.0\" width=\"240.0\" height=\"96.0\"/>'}}}]}";

    /** Page P1's annotation elements by id, as the server holds them. */
    private static JsonObject pageElements() {
        for (JsonObject binder : server.state().binderRecords()) {
            if ("B96".equals(binder.get("id").getAsString())) {
                return binder.getAsJsonObject("_page_elements");
            }
        }
        return null;
    }

    /** The annotation elements Alice put on page P1, as the server holds them. */
    private static List<JsonObject> serverElements() {
        List<JsonObject> elements = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : pageElements().entrySet()) {
            if ("U1".equals(e.getValue().getAsJsonObject().get("creator").getAsString())) {
                elements.add(e.getValue().getAsJsonObject());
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

    /** The colour the page shows at the point. */
    private static int pixel(View view, int x, int y) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(x, y);
    }

    /** The chat's row of the page, or -1. */
    private static int pageRow(ListView rows) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof ChatFeed && "Page: Site plan".equals(((ChatFeed) item).getMessage().getText())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the page's row in the chat: the page viewer opens. */
    private static MXStackActivity openPage(Activity chat) throws Exception {
        final ListView rows = chat.findViewById(R.id.lv_chat_content_list);
        waitUntil("the chat shows the page", () -> pageRow(rows) >= 0);
        rows.getAdapter().getView(pageRow(rows), null, rows).findViewById(R.id.chat_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = AppHost.nextOwnActivity();
        assertEquals(MXStackActivity.class.getName(), opened.getComponent().getClassName());
        MXStackActivity viewer = Robolectric.buildActivity(MXStackActivity.class, opened).setup().get();
        assertTrue(viewer.getSupportFragmentManager().findFragmentByTag(PageViewerFragment.TAG)
                instanceof PageViewerFragment);
        return viewer;
    }

    /** The chat seeded afresh, opened by Alice from the app's start. */
    private static Activity sitePlanChat() throws Exception {
        File image = File.createTempFile("site-plan", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(new int[]{0xffffe0b0}, 1, 1, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.state().seed(JsonParser.parseString(String.format(SITE_PLAN, image)).getAsJsonObject());
        return AppHost.openChat(AppHost.logInFromStart("alice@example.com"), "Site plan");
    }

    /** Bob (or Alice's other device) creates, updates or deletes an element of page P1; answers its id. */
    /** Alice opens the site plan with its ellipse drawn, turns the pen on and draws one stroke. */
    private static MXStackActivity penStrokeOnTheSitePlan() throws Exception {
        MXStackActivity viewer = openPage(sitePlanChat());
        final View pageView = viewer.findViewById(R.id.page_view);
        waitUntil("the ellipse is drawn", () -> pixel(pageView, 70, 20) == 0xff00cc00);
        viewer.findViewById(R.id.page_annotation).performClick();
        viewer.findViewById(R.id.annotation_draw).performClick();
        drag(pageView, 250, 480, 370, 480);
        return viewer;
    }

    private static String onPage(SecondClient client, String type, String elementId, String svg) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("type", 8);
        data.addProperty("svg_tag", svg);
        data.addProperty("element_id", elementId);
        data.add("element_ids", new JsonArray());
        data.getAsJsonArray("element_ids").add(elementId);
        JsonObject answer = client.request(type, "B96", "P1", data, false);
        assertEquals(answer.toString(), "SUCCESS", answer.get("code").getAsString());
        return answer.getAsJsonObject("data").has("element_id")
                ? answer.getAsJsonObject("data").get("element_id").getAsString() : elementId;
    }

    /** The viewer's page, once Bob's ellipse is drawn, with the rectangle tool picked. */
    private static View rectangleTool(MXStackActivity viewer) throws Exception {
        final View pageView = viewer.findViewById(R.id.page_view);
        waitUntil("Bob's ellipse is drawn", () -> pixel(pageView, 70, 20) == 0xff00cc00);
        viewer.findViewById(R.id.page_annotation).performClick();
        viewer.findViewById(R.id.annotation_rectangle).performClick();
        return pageView;
    }

    @Test
    public void aliceAnnotatesAndSignsThePageFromTheChat() throws Exception {
        Activity chat = sitePlanChat();

        // The page's row opens the page viewer.
        final MXStackActivity viewer = openPage(chat);
        final View pageView = viewer.findViewById(R.id.page_view);
        assertTrue(pageView.getWidth() > 0);
        // In view mode no tool is picked, and no "Tool" word shows.
        assertFalse(AppHost.visibleTexts(viewer).contains("Tool"));

        // The page's image and Bob's ellipse are drawn; his field is not Alice's to sign.
        waitUntil("the image is drawn", () -> pixel(pageView, 350, 150) == 0xffffe0b0);
        waitUntil("the ellipse is drawn", () -> pixel(pageView, 70, 20) == 0xff00cc00);
        while (shadowOf(viewer).getNextStartedActivityForResult() != null) {
        }
        viewer.findViewById(R.id.page_sign).performClick();
        assertNull(shadowOf(viewer).peekNextStartedActivityForResult());
        assertEquals(viewer.getString(R.string.Viewer_No_signature_field_to_sign), ShadowToast.getTextOfLatestToast());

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

        // A blue rectangle dragged on the page: the colour button offers the colours.
        viewer.findViewById(R.id.annotation_rectangle).performClick();
        assertTrue(AppHost.visibleTexts(viewer).contains("Tool"));
        viewer.findViewById(R.id.page_detail_selected_color).performClick();
        viewer.findViewById(R.id.page_detail_color_4).performClick();
        drag(pageView, 60, 120, 360, 320);
        waitUntil("the rectangle is on the server", () -> serverElement("<rect") != null);
        assertTrue(serverElement("<rect").get("svg_tag").getAsString().contains("stroke=\"#0066de\""));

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
        // Done adds the text being typed and ends the annotation: the toolbar is back.
        assertTrue(shown(viewer, R.id.page_annotation_done));
        viewer.findViewById(R.id.page_annotation_done).performClick();
        assertTrue(shown(viewer, R.id.page_detail_main_toolbar));
        assertFalse(AppHost.visibleTexts(viewer).contains("Tool"));
        waitUntil("the text is on the server", () -> serverElement("<text") != null);
        String text = serverElement("<text").get("svg_tag").getAsString();
        assertTrue(text, text.contains("font-family=\"serif\"") && text.contains(">Approved</text>"));

        // A pen stroke, drawn 16 wide from the size bar, and an arrow go to the server with their points.
        viewer.findViewById(R.id.page_annotation).performClick();
        viewer.findViewById(R.id.annotation_draw).performClick();
        viewer.findViewById(R.id.page_detail_selected_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.SeekBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.seek_stroke_size)).setProgress(15);
        drag(pageView, 250, 480, 370, 480);
        waitUntil("the stroke is on the server", () -> serverElement("<points") != null);
        assertTrue(serverElement("<points").get("svg_tag").getAsString(),
                serverElement("<points").get("svg_tag").getAsString().startsWith(
                        "<points points=\"250.0,480.0 310.0,480.0 370.0,480.0\" stroke=\"#0066de\""));
        assertTrue(serverElement("<points").get("svg_tag").getAsString().contains("stroke-width=\"16.0\""));
        viewer.findViewById(R.id.annotation_arrow).performClick();
        drag(pageView, 390, 300, 390, 130);
        waitUntil("the arrow is on the server", () -> serverElement("<arrowline") != null);
        assertTrue(serverElement("<arrowline").get("svg_tag").getAsString(), serverElement("<arrowline")
                .get("svg_tag").getAsString().startsWith("<arrowline x1=\"390.0\" y1=\"300.0\" x2=\"390.0\" y2=\"130.0\""));

        // An ellipse Bob adds while the page is open is drawn on it; deleted by him, it leaves the page.
        try (SecondClient bob = new SecondClient(server, "bob@example.com", "Passw0rd!")) {
            String ellipse = onPage(bob, "CREATE_PAGE_ELEMENT", null, "<ellipse x=\"200.0\" y=\"20.0\" "
                    + "width=\"100.0\" height=\"60.0\" stroke=\"#cc0000\" stroke-opacity=\"1.00\"/>");
            waitUntil("Bob's ellipse is drawn", () -> pixel(pageView, 250, 20) == 0xffcc0000);
            onPage(bob, "DELETE_PAGE_ELEMENTS", ellipse, null);
        }
        waitUntil("Bob's ellipse is gone", () -> pixel(pageView, 250, 20) != 0xffcc0000);
        viewer.findViewById(R.id.page_annotation_done).performClick();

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
        assertFalse(signed.get("offline").getAsBoolean());
        String place = field.get("svg_tag").getAsString().split(" width")[0];
        assertTrue(signed.get("svg_tag").getAsString(), signed.get("svg_tag").getAsString().startsWith(place));
        assertTrue(signed.get("signature_data").getAsString().startsWith("M20.0 40.0"));
        assertEquals("signature.png", signed.get("resource_name").getAsString());
        assertEquals(field.get("id").getAsString(), signed.get("id").getAsString());

        // The page shows its image, the ellipses, the rectangle, the text, the stroke, the arrow and the signature.
        AppHost.saveScreen(viewer, new File("target/page-viewer.png"));

        // Opened again, the page draws the stroke and the arrow from their points.
        viewer.findViewById(R.id.page_detail_close).performClick();
        assertTrue(viewer.isFinishing());
        final View reopened = openPage(chat).findViewById(R.id.page_view);
        waitUntil("the stroke is drawn again, as wide", () -> pixel(reopened, 310, 487) == 0xff0066de);
        waitUntil("the arrow is drawn again", () -> pixel(reopened, 390, 200) == 0xff0066de);
        // The rectangle keeps its rounded corners: its edge is drawn, its very corner is not.
        assertTrue(serverElement("<rect").get("svg_tag").getAsString().contains(" rx=\"4.0\" ry=\"4.0\""));
        waitUntil("the rectangle is drawn again, rounded", () -> pixel(reopened, 60, 200) == 0xff0066de
                && pixel(reopened, 58, 118) == 0xffffe0b0);
    }

    @Test
    public void aliceUndoesAndRedoesHerShapesAlsoAfterBobDeletesOne() throws Exception {
        MXStackActivity viewer = penStrokeOnTheSitePlan();
        final View pageView = viewer.findViewById(R.id.page_view);
        viewer.findViewById(R.id.annotation_rectangle).performClick();
        drag(pageView, 60, 120, 360, 320);
        StandInServer.awaitAnswers();
        int edge = pixel(pageView, 60, 200);
        assertFalse(edge == 0xffffe0b0);
        String first = serverElement("<rect").get("id").getAsString();

        // Undo deletes the rectangle; Redo draws it and saves it again.
        viewer.findViewById(R.id.page_detail_undo).performClick();
        waitUntil("the rectangle is deleted", () -> serverElement("<rect") == null && pixel(pageView, 60, 200) != edge);
        viewer.findViewById(R.id.page_detail_redo).performClick();
        waitUntil("the rectangle is back", () -> serverElement("<rect") != null && pixel(pageView, 60, 200) == edge);
        StandInServer.awaitAnswers();
        assertFalse(first.equals(serverElement("<rect").get("id").getAsString()));

        // Bob deletes it: it leaves her page and her undo; Undo and Redo then take back and bring back the stroke.
        try (SecondClient bob = new SecondClient(server, "bob@example.com", "Passw0rd!")) {
            onPage(bob, "DELETE_PAGE_ELEMENTS", serverElement("<rect").get("id").getAsString(), null);
        }
        waitUntil("the rectangle leaves the page", () -> pixel(pageView, 60, 200) != edge);
        viewer.findViewById(R.id.page_detail_undo).performClick();
        waitUntil("the stroke is deleted", () -> serverElement("<points") == null);
        viewer.findViewById(R.id.page_detail_redo).performClick();
        waitUntil("the stroke is saved again", () -> serverElement("<points") != null);
        assertNull(serverElement("<rect"));
    }

    @Test
    public void alicesOtherDeviceDrawsLiveAndHerEraserKeepsToHerOwn() throws Exception {
        MXStackActivity viewer = openPage(sitePlanChat());
        final View pageView = viewer.findViewById(R.id.page_view);
        waitUntil("Bob's ellipse is drawn", () -> pixel(pageView, 70, 20) == 0xff00cc00);

        // An ellipse Alice adds from her other device is drawn, and moves when she moves it there.
        String ellipse = "<ellipse x=\"200.0\" y=\"%s\" width=\"100.0\" height=\"60.0\" stroke=\"#cc0000\"/>";
        try (SecondClient other = new SecondClient(server, "alice@example.com", "Passw0rd!")) {
            String id = onPage(other, "CREATE_PAGE_ELEMENT", null, String.format(ellipse, "20.0"));
            waitUntil("her ellipse is drawn", () -> pixel(pageView, 250, 20) == 0xffcc0000);
            onPage(other, "UPDATE_PAGE_ELEMENT", id, String.format(ellipse, "400.0"));
        }
        waitUntil("her ellipse moves", () -> pixel(pageView, 250, 400) == 0xffcc0000
                && pixel(pageView, 250, 20) != 0xffcc0000);

        // Her eraser leaves Bob's ellipse, on the page and the server, and erases hers.
        viewer.findViewById(R.id.page_annotation).performClick();
        viewer.findViewById(R.id.annotation_eraser).performClick();
        tap(pageView, 70, 60);
        tap(pageView, 250, 430);
        waitUntil("her ellipse is erased", () -> serverElement("<ellipse") == null);
        assertTrue(pixel(pageView, 250, 400) != 0xffcc0000 && pixel(pageView, 70, 20) == 0xff00cc00);
        assertTrue(pageElements().has("E961"));
    }

    @Test
    public void aliceMovesHerRectangleWithTheSelectToolAndNotBobsEllipse() throws Exception {
        Activity chat = sitePlanChat();
        MXStackActivity viewer = openPage(chat);
        final View pageView = rectangleTool(viewer);
        drag(pageView, 160, 300, 330, 420);
        StandInServer.awaitAnswers();
        int edge = pixel(pageView, 160, 360);
        assertFalse(edge == 0xffffe0b0);

        // The Select Tool, turned on in the chooser, drags her rectangle; the server keeps it moved.
        chooseTools(viewer, 10);
        viewer.findViewById(R.id.annotation_selecttool).performClick();
        drag(pageView, 240, 360, 140, 460);
        waitUntil("the move is saved", () -> serverElement("<rect x=\"60.0\" y=\"400.0\"") != null);
        assertTrue(pixel(pageView, 60, 460) == edge && pixel(pageView, 160, 360) == 0xffffe0b0);

        // A drag on Bob's ellipse moves nothing, on the page or the server.
        String bobs = pageElements().getAsJsonObject("E961").get("svg_tag").getAsString();
        drag(pageView, 70, 60, 250, 250);
        StandInServer.awaitAnswers();
        assertTrue(pixel(pageView, 70, 20) == 0xff00cc00 && pixel(pageView, 250, 210) != 0xff00cc00);
        assertEquals(bobs, pageElements().getAsJsonObject("E961").get("svg_tag").getAsString());

        // Undo and Redo after the move delete it and save it again where it stands; opened again, the page draws it there.
        viewer.findViewById(R.id.page_detail_undo).performClick();
        waitUntil("the rectangle is deleted", () -> serverElement("<rect") == null);
        viewer.findViewById(R.id.page_detail_redo).performClick();
        waitUntil("the rectangle is back", () -> serverElement("<rect x=\"60.0\" y=\"400.0\"") != null);
        viewer.findViewById(R.id.page_detail_close).performClick();
        final View reopened = openPage(chat).findViewById(R.id.page_view);
        waitUntil("the rectangle is drawn at its new place", () -> pixel(reopened, 60, 460) == edge
                && pixel(reopened, 160, 360) == 0xffffe0b0);
    }

    @Test
    public void aRectangleUndoneBeforeTheServerAnswersLeavesTheServerAndRedoMakesOne() throws Exception {
        MXStackActivity viewer = openPage(sitePlanChat());
        final View pageView = rectangleTool(viewer);

        // Undo tapped before the main looper takes the create's answer: the element is deleted once it comes.
        drag(pageView, 160, 300, 330, 420);
        viewer.findViewById(R.id.page_detail_undo).performClick();
        StandInServer.awaitAnswers();
        assertNull(serverElement("<rect"));
        assertEquals(0xffffe0b0, pixel(pageView, 160, 360));

        // Redo saves it once.
        viewer.findViewById(R.id.page_detail_redo).performClick();
        waitUntil("the rectangle is back", () -> serverElement("<rect") != null);
        StandInServer.awaitAnswers();
        assertEquals(1, serverElements().size());
        assertFalse(pixel(pageView, 160, 360) == 0xffffe0b0);
    }

    @Test
    public void aTouchOffThePageAfterAPenStrokeAsksNoRedraw() throws Exception {
        MXStackActivity viewer = penStrokeOnTheSitePlan();
        final View pageView = viewer.findViewById(R.id.page_view);
        waitUntil("the stroke is on the server", () -> serverElement("<points") != null);
        StandInServer.awaitAnswers();

        // A touch-down off the page draws nothing, so the page is not redrawn for it.
        shadowOf(pageView).clearWasInvalidated();
        touch(pageView, MotionEvent.ACTION_DOWN, pageView.getWidth() + 10, 480);
        assertFalse(shadowOf(pageView).wasInvalidated());
    }
}
