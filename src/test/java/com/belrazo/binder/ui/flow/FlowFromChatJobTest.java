package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.PageLauncher;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepwl.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * From the app's start: Alice logs in, opens the seeded to-do "Sign the plan" of her
 * chat with Bob, and works on it on the flow screen, its attachments listed.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowFromChatJobTest extends OnStandInServer {

    /**
     * Turns a false result of StandInServer.idleUntil into a failure that names the awaited state.
     */
    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        assertTrue(what, StandInServer.idleUntil(condition));
    }

    /**
     * Reads the current server record of to-do TD1 in B1 on each call, so polling conditions see
     * the latest changes.
     */
    private static JsonObject todo() {
        return server.state().todo("B1", "TD1");
    }

    private static JsonArray serverComments() {
        JsonArray comments = todo().getAsJsonArray("_comments");
        // A to-do without comments has no _comments array; an empty array makes size() give 0.
        return comments == null ? new JsonArray() : comments;
    }

    private static int serverReferences() {
        JsonArray references = todo().getAsJsonArray("_references");
        // As with comments, a missing _references array counts as 0.
        return references == null ? 0 : references.size();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(ViewGroup rows, int index) {
        // Each child of the attachment list is expected to be a TextView; any other child fails
        // the cast.
        return ((TextView) rows.getChildAt(index)).getText().toString();
    }

    /** The comment rows (below the details row) as the list shows them. */
    private static int commentRows(RecyclerView list) {
        // Adapter position 0 is the details row, so 3 items mean 2 comments, and a list holding
        // only the details row gives 0.
        return list.getAdapter().getItemCount() - 1;
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView bind its rows;
        // findViewHolderForAdapterPosition finds only bound rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static EditText editTextIn(View view) {
        // Depth-first search that returns the first EditText in the tree, or null when there is
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the one-line dialog the control opened and presses OK. */
    private static void answerTextDialog(String typed) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Types into the first EditText in the dialog's view tree; a dialog without one throws
        // NullPointerException here.
        editTextIn(dialog.getWindow().getDecorView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Long-presses the comment row and picks the entry of its menu. */
    private static void pickFromRowMenu(View row, String entry) {
        // performLongClick returns true only when a listener handles it, so this asserts that the
        // row offers a menu.
        assertTrue(row.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The row menu is a framework AlertDialog, unlike the support-library dialogs used for
        // text input.
        ListView entries = ((android.app.AlertDialog) menu).getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(entries.getAdapter().getItem(i)))) {
                // Clicking a freshly made item view at position i fires the list's item listener
                // as a tap would; the idle that follows lets the chosen action run.
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry's text equals the requested label.
        throw new AssertionError("no menu entry " + entry);
    }

    private static Activity logInFromStart() throws Exception {
        final Activity main = AppHost.logInFromStart("alice@example.com");
        // Waiting for the chat list means each later step starts from a loaded home screen.
        waitUntil("the chat list shows the chat", () -> AppHost.visibleTexts(main).contains("Alice and Bob"));
        return main;
    }

    @Test
    public void aliceWorksOnTheSeededTodoFromTheChat() throws Exception {
        // Bob attached the chat's "Plan.pdf" to the to-do earlier.
        for (JsonObject binder : server.state().binderRecords()) {
            if ("B1".equals(binder.get("id").getAsString())) {
                // Gives B1's first to-do Bob's reference, then re-seeds B1 before login, so
                // serverReferences starts at 1.
                binder.getAsJsonArray("_todos").get(0).getAsJsonObject()
                        .add("_references", JsonParser.parseString("[{id: RF1, file_id: FI1, creator: U2}]"));
                server.state().seed(JsonParser.parseString("{binders: [" + binder + "]}").getAsJsonObject());
            }
        }
        Activity home = logInFromStart();

        // A push of the chat shown while Alice is home, tagged with its binder as FCMService tags it.
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting needs a channel on API 26 and later. The notification is tagged "B1", matching
        // the binder, so the flow screen can clear it.
        notifications.createNotificationChannel(new NotificationChannel("chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT));
        notifications.notify("B1", 7, new Notification.Builder(home, "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle("Alice and Bob").build());
        // A baseline of 1 makes the later count of 0 show that opening the flow cleared it.
        assertEquals(1, notifications.getActiveNotifications().length);

        // The chat's to-do row names its item: the binder as object id, the to-do as id. The chat
        // routes that row's tap to PageLauncher.openFlow, whose intent opens the flow screen.
        ChatMessage item = new ChatMessage();
        item.setObjectId("B1");
        item.setId("TD1");
        // openFlow only starts the screen; the test takes the resulting intent and builds
        // MXStackActivity from it, with setup running it through resume.
        PageLauncher.openFlow((FragmentActivity) home, item, false);
        Intent opened = AppHost.nextOwnActivity();
        assertEquals(MXStackActivity.class.getName(), opened.getComponent().getClassName());
        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class, opened).setup().get();
        BinderFlowFragment fragment = (BinderFlowFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(BinderFlowFragment.TAG);
        final View root = fragment.getView();
        final RecyclerView list = root.findViewById(R.id.flow_list);
        final EditText commentBar = root.findViewById(R.id.flow_comment_bar);

        // While the flow is shown its binder's notifications are cleared.
        assertEquals(0, notifications.getActiveNotifications().length);

        // Title, members and activities (no comments yet).
        waitUntil("the title shows", () -> "Sign the plan".equals(text(root, R.id.flow_title)));
        waitUntil("the members show", () -> text(root, R.id.flow_members).contains("Alice Archer")
                && text(root, R.id.flow_members).contains("Bob Baker"));
        assertEquals(0, commentRows(list));
        final ViewGroup attachments = root.findViewById(R.id.flow_attachments);
        waitUntil("Bob's attachment is listed", () -> attachments.getChildCount() == 1);
        assertEquals("Plan.pdf", text(attachments, 0));

        // A comment: one row, not two.
        commentBar.setText("Signed it");
        root.findViewById(R.id.flow_send).performClick();
        // After waiting for at least one row, the exact server count and row text catch a comment
        // that was posted or shown twice.
        waitUntil("the comment shows", () -> commentRows(list) >= 1);
        assertEquals(1, serverComments().size());
        assertEquals("Alice Archer: Signed it", ((TextView) row(list, 1)).getText().toString());

        // Edited from the row's menu.
        pickFromRowMenu(row(list, 1), "Edit");
        // Choosing Edit loads the comment into the comment bar, so the next send replaces it
        // instead of adding a comment; the later row count of 1 confirms this.
        assertEquals("Signed it", commentBar.getText().toString());
        commentBar.setText("Signed it today");
        root.findViewById(R.id.flow_send).performClick();
        waitUntil("the edit is stored", () -> "Signed it today".equals(
                serverComments().get(0).getAsJsonObject().get("text").getAsString()));
        waitUntil("the row shows the edit", () -> ((TextView) row(list, 1)).getText().toString()
                .equals("Alice Archer: Signed it today"));
        assertEquals(1, commentRows(list));

        // Deleted from the row's menu.
        pickFromRowMenu(row(list, 1), "Delete");
        // The server record and the list must both drop the comment.
        waitUntil("the comment is gone", () -> serverComments().size() == 0 && commentRows(list) == 0);

        // An empty comment is not sent (the next request's answer comes after it would have).
        commentBar.setText("   ");
        // There is no wait here. The completion request that follows is answered only after a
        // blank send would have arrived, so the comment count of 0 shows nothing was stored.
        root.findViewById(R.id.flow_send).performClick();

        // Complete, flag, due date.
        root.findViewById(R.id.flow_complete).performClick();
        waitUntil("completed on the server", () -> todo().get("is_completed").getAsBoolean());
        assertEquals(0, serverComments().size());
        waitUntil("the screen shows it completed", () -> "Reopen".equals(text(root, R.id.flow_complete)));
        root.findViewById(R.id.flow_flag).performClick();
        waitUntil("flagged on the server", () -> todo().has("is_flagged") && todo().get("is_flagged").getAsBoolean());

        root.findViewById(R.id.flow_set_due_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The stored due_date is read as epoch milliseconds in the default time zone; the date
        // 2027-03-15 must come back field by field.
        picker.updateDate(2027, Calendar.MARCH, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("due date on the server", () -> todo().has("due_date"));
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(todo().get("due_date").getAsLong());
        assertEquals(2027, due.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, due.get(Calendar.MONTH));
        assertEquals(15, due.get(Calendar.DAY_OF_MONTH));

        // Renamed: the name changes, not the note.
        root.findViewById(R.id.flow_rename).performClick();
        answerTextDialog("Sign the plan today");
        waitUntil("renamed on the server", () -> "Sign the plan today".equals(todo().get("name").getAsString()));
        // Renaming must write only the name, so no note field appears.
        assertNull(todo().get("note"));
        waitUntil("the title shows the new name", () -> "Sign the plan today".equals(text(root, R.id.flow_title)));

        // A link and an image, attached to the to-do.
        root.findViewById(R.id.flow_attach_link).performClick();
        answerTextDialog("https://example.com/plan");
        // Bob's reference plus the link makes 2.
        waitUntil("the link is attached", () -> serverReferences() == 2);

        root.findViewById(R.id.flow_attach_image).performClick();
        // The image button starts a picker for a result; the test answers it below instead of
        // launching any picker.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "signed.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 40x30 PNG is written so the attached file decodes as an image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The image makes the third reference.
        waitUntil("the image is attached", () -> serverReferences() == 3);
        assertFalse(screen.isFinishing());

        // Bob's, the link and the image are listed by name; the link opens from its row, the image
        // is deleted from its row's menu.
        waitUntil("the attachments are listed", () -> attachments.getChildCount() == 3);
        // Attachments are listed in the order they were added: Bob's file, then the link, then the
        // image.
        assertEquals("Plan.pdf", text(attachments, 0));
        assertEquals("https://example.com/plan", text(attachments, 1));
        assertEquals("signed.png", text(attachments, 2));
        attachments.getChildAt(1).performClick();
        // The link row starts an ACTION_VIEW intent from the application context, carrying the URL
        // as its data.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/plan"), view.getData());
        pickFromRowMenu(attachments.getChildAt(2), "Delete");
        // Deleting the image brings both counts back to 2, and the link stays at index 1.
        waitUntil("the image is no longer attached", () -> serverReferences() == 2 && attachments.getChildCount() == 2);
        assertEquals("https://example.com/plan", text(attachments, 1));
    }
}
