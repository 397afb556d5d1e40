package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.common.media.MediaPicker.PickedImage;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.FlowAttachment;
import com.belrazo.binder.model.entity.FlowItem;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.service.MemberInfo;
import com.belrazo.binder.ui.util.FileUriUtils;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.util.UriPathUtils;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The flow (to-do) screen: the to-do's title, state, due date, assignee and members above its
 * comments, its controls (complete, flag, due date, assign, rename, attach a link or an image)
 * and a comment bar, with the to-do's attachments by name. An own comment is edited or deleted
 * from its long-press menu; an attachment opens on a tap and is deleted from its long-press
 * menu. Opened by PageLauncher.openFlow with the binder and the to-do in the arguments.
 */
public class BinderFlowFragment extends FlowFragment<TodoFlowPresenter, MessageParent, BinderFlowFragment.Details>
        implements BinderFlowView, View.OnClickListener {
    public static final String TAG = "BinderFlowFragment";
    public static final String ARG_BINDER_ID = "binder_id";
    public static final String ARG_FLOW_ID = "flow_id";
    public static final String ARG_SHOW_KEYBOARD = "show_keyboard";

    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * The two groups tell the attachment menu from the comment menu in onContextItemSelected;
     * MENU_DELETE is used in both, so the group decides what is deleted.
     */
    private static final int MENU_GROUP = 21;
    private static final int ATTACHMENT_MENU_GROUP = 22;
    private static final int MENU_EDIT = 1;
    private static final int MENU_DELETE = 2;

    private Details details;
    private RecyclerView list;
    private MessageParent flow;
    /**
     * The comments in list order; the comment at adapter position p is activities.get(p - 1).
     */
    private final List<ChatMessage> activities = new ArrayList<>();
    /**
     * The binder's members, which supply every name shown and the assignee choices.
     */
    private final List<BinderMember> members = new ArrayList<>();
    /** The comment the long-press menu was opened on. */
    private ChatMessage menuActivity;
    /** The attachment (a reference of the to-do) the long-press menu was opened on. */
    private FlowItem menuAttachment;
    /** The own comment being edited in the comment bar; null while a new one is typed. */
    private ChatMessage editedActivity;

    /** The details above the comments, with the to-do's controls. */
    static class Details implements FlowDetails {
        final View root;
        final TextView title;
        final TextView note;
        final TextView state;
        final TextView due;
        final TextView assignee;
        final TextView members;
        final LinearLayout attachments;
        final View progress;
        final Button complete;
        final Button flag;
        /**
         * Ids of the to-do's controls; each gets the click listener here, and setFlowEnabled
         * toggles the same set. The send button is not among them.
         */
        final int[] controls;

        Details(View root, View.OnClickListener listener) {
            this.root = root;
            title = root.findViewById(R.id.flow_title);
            note = root.findViewById(R.id.flow_note);
            state = root.findViewById(R.id.flow_state);
            due = root.findViewById(R.id.flow_due);
            assignee = root.findViewById(R.id.flow_assignee);
            members = root.findViewById(R.id.flow_members);
            attachments = root.findViewById(R.id.flow_attachments);
            progress = root.findViewById(R.id.flow_progress);
            complete = root.findViewById(R.id.flow_complete);
            flag = root.findViewById(R.id.flow_flag);
            controls = new int[]{R.id.flow_complete, R.id.flow_flag, R.id.flow_set_due_date, R.id.flow_assign,
                    R.id.flow_rename, R.id.flow_attach_link, R.id.flow_attach_image};
            for (int id : controls) {
                root.findViewById(id).setOnClickListener(listener);
            }
        }

        @Override
        public View getView() {
            return root;
        }
    }

    @Override
    protected Details createDetailsView() {
        // Inflated without a parent; the kept Details is what showDetails and the progress and
        // enable callbacks write to, and they skip their work while it is null.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_binder_flow_details, null, false);
        details = new Details(v, this);
        return details;
    }

    @Override
    protected TodoFlowPresenter createPresenter() {
        return new TodoFlowPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the binder and flow ids; the presenter receives a reference
        // made from them.
        MessageParent todo = new MessageParent();
        todo.setSourceBinderId(getArguments().getString(ARG_BINDER_ID));
        todo.setId(getArguments().getString(ARG_FLOW_ID));
        presenter.setupFlow(todo);
        presenter.setBaseObject(todo.<FlowItem>getBaseObject());
    }

    @Override
    public void onViewCreatedHook(View v) {
        super.onViewCreatedHook(v);
        list = v.findViewById(R.id.flow_list);
        // Each comment row offers its long-press menu.
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // Position 0 holds no comment, since comments sit at position minus one, so only
                // later rows get a menu; a row leaving the window is unregistered.
                if (list.getChildAdapterPosition(child) > 0) {
                    registerForContextMenu(child);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                unregisterForContextMenu(child);
            }
        });
        ((LinearLayout) flowController).setGravity(Gravity.END);
        // The send button is inflated against the controller for its layout params and then added
        // at its end, right-aligned by the gravity above; onClick knows it only by the id
        // flow_send.
        View send = LayoutInflater.from(getActivity()).inflate(R.layout.layout_binder_flow_send,
                (ViewGroup) flowController, false);
        send.setOnClickListener(this);
        ((ViewGroup) flowController).addView(send);
        if (getArguments().getBoolean(ARG_SHOW_KEYBOARD)) {
            // With ARG_SHOW_KEYBOARD set, the soft keyboard opens on the comment bar after a delay
            // of 200.
            ToastUtils.showKeyboard(commentBar, getActivity(), 200);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter counts as visible only between resume and pause: the flag is set after
        // super.onResume and cleared before super.onPause.
        presenter.setVisible(true);
    }

    @Override
    public void onPause() {
        presenter.setVisible(false);
        super.onPause();
    }

    @Override
    protected String getFlowTitle() {
        // Empty, never null, while the to-do is unloaded or unnamed, since both the details and
        // the action bar show it.
        String name = flow == null ? null : flow.getName();
        return name == null ? "" : name;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sending needs no loaded to-do; every other control does and is only logged until
        // showFlow has run.
        if (id == R.id.flow_send) {
            sendComment();
        } else if (flow == null) {
            Log.w(TAG, "onClick: the to-do is not loaded yet");
        } else if (id == R.id.flow_complete) {
            // The new state is the opposite of the stored one, e.g. is_completed false sends
            // completeTodo(true); the flag works the same way.
            presenter.completeTodo(!flow.getBooleanProperty("is_completed"));
        } else if (id == R.id.flow_flag) {
            presenter.flagTodo(!flow.getBooleanProperty("is_flagged"));
        } else if (id == R.id.flow_set_due_date) {
            pickDueDate();
        } else if (id == R.id.flow_assign) {
            pickAssignee();
        } else if (id == R.id.flow_rename) {
            askText(R.string.Flow_Rename, flow.getName(), text -> presenter.setFlowTitle(text));
        } else if (id == R.id.flow_attach_link) {
            // The entered text is passed as both arguments of createUrlFile.
            askText(R.string.Flow_Attach_Link, null, url -> presenter.createUrlFile(url, url));
        } else if (id == R.id.flow_attach_image) {
            UriPathUtils.pickImage(this, REQUEST_PICK_IMAGE);
        }
    }

    /** A new comment, or the edited one's new text; an empty bar sends nothing. */
    private void sendComment() {
        EditText bar = (EditText) commentBar;
        // Only surrounding blanks are trimmed; a bar of blanks sends nothing and is left as typed.
        String text = bar.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        if (editedActivity != null) {
            // The comment is selected by id before editActivity applies the text to it; clearing
            // editedActivity makes the next send a new comment.
            presenter.selectActivityById(editedActivity.getId());
            presenter.editActivity(text, 0, null);
            editedActivity = null;
        } else {
            presenter.sendTextMessage(text, null);
        }
        // The bar is emptied only after something was sent.
        bar.setText("");
    }

    private interface TextListener {
        void onText(String text);
    }

    /** A dialog with one line of text; OK hands it on unless it is empty. */
    private void askText(int titleId, String initial, final TextListener listener) {
        final EditText input = new EditText(getActivity());
        input.setSingleLine(true);
        // Rename passes the current name; a null initial, as for a link or a to-do without a name,
        // shows the link hint instead.
        if (initial != null) {
            input.setText(initial);
        } else {
            input.setHint(R.string.Flow_Link_Hint);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setView(input)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    // Blank input on OK does nothing; Cancel closes without a call.
                    String text = input.getText().toString().trim();
                    if (!text.isEmpty()) {
                        listener.onText(text);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    private void pickDueDate() {
        final Calendar calendar = Calendar.getInstance();
        // The picker opens on the stored due date, or on today when due_date is 0 or less.
        long due = flow.getLongProperty("due_date");
        if (due > 0) {
            calendar.setTimeInMillis(due);
        }
        new DatePickerDialog(getActivity(), (DatePicker picker, int year, int month, int day) -> {
            // DatePicker months are 0-based like Calendar's, so they pass straight through; the
            // time of day stays that of the calendar, e.g. the current time when there was no due
            // date.
            calendar.set(year, month, day);
            presenter.setDueDate(calendar.getTimeInMillis());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickAssignee() {
        // With no members there is nothing to pick, so no dialog opens.
        if (members.isEmpty()) {
            return;
        }
        String[] names = new String[members.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = nameOf(members.get(i));
        }
        // Row which of the dialog is members.get(which), since names was built in the same order.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Flow_Assign)
                .setItems(names, (dialog, which) -> presenter.assignTo(members.get(which)))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base class sees every result; only an accepted image pick goes
        // on.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String path = FileUriUtils.getPath(getActivity(), data.getData());
        // A Uri that maps to no local path ends with a warning toast.
        if (path == null) {
            ToastUtils.showWarning(getActivity(), getString(R.string.Flow_Image_Not_Read));
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the image header is read, filling width and height without pixels; an undecodable
        // file leaves them at -1.
        BitmapFactory.decodeFile(path, bounds);
        PickedImage image = new PickedImage();
        image.path = path;
        image.originalPath = path;
        image.width = bounds.outWidth;
        image.height = bounds.outHeight;
        presenter.createImages(Collections.singletonList(image));
    }

    @Override
    protected void onBuildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Attachment rows carry their FlowItem as tag, set in showAttachments, and get a delete
        // item alone.
        if (v.getTag() instanceof FlowItem) {
            menuAttachment = (FlowItem) v.getTag();
            menu.add(ATTACHMENT_MENU_GROUP, MENU_DELETE, 0, R.string.Delete);
            return;
        }
        // The list itself has the menu too; only its comment rows fill it.
        int position = v.getParent() == list ? list.getChildAdapterPosition(v) : -1;
        // The bounds keep position 0 and rows outside the comments out; e.g. position 3 maps to
        // activities.get(2).
        if (position < 1 || position > activities.size()) {
            return;
        }
        ChatMessage activity = activities.get(position - 1);
        // Only the sender edits or deletes a comment.
        if (activity.isEditable()) {
            // The comment is remembered because onContextItemSelected receives only the MenuItem.
            menuActivity = activity;
            menu.add(MENU_GROUP, MENU_EDIT, 0, R.string.Edit);
            menu.add(MENU_GROUP, MENU_DELETE, 0, R.string.Delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The deletion names the attachment by a FlowAttachment reference with the same object id
        // and id.
        if (item.getGroupId() == ATTACHMENT_MENU_GROUP && menuAttachment != null) {
            FlowAttachment attachment = new FlowAttachment();
            attachment.setObjectId(menuAttachment.getObjectId());
            attachment.setId(menuAttachment.getId());
            presenter.deleteFlowAttachment(attachment);
            menuAttachment = null;
            return true;
        }
        // Items of any other menu go to the base class.
        if (item.getGroupId() != MENU_GROUP || menuActivity == null) {
            return super.onContextItemSelected(item);
        }
        if (item.getItemId() == MENU_EDIT) {
            // Editing only loads the text into the bar; the change is sent by the next
            // sendComment, which sees editedActivity set.
            editedActivity = menuActivity;
            EditText bar = (EditText) commentBar;
            bar.setText(menuActivity.getStringProperty("text"));
            bar.requestFocus();
        } else if (item.getItemId() == MENU_DELETE) {
            presenter.deleteActivity(menuActivity);
        }
        // The target is cleared after either action so a later menu starts fresh.
        menuActivity = null;
        return true;
    }

    private String nameOf(BinderMember member) {
        String name = member.getName();
        // A member with no name shows its id.
        return TextUtils.isEmpty(name) ? member.getId() : name;
    }

    /** The name of the binder member with that user id, else the id. */
    private String nameOf(String userId) {
        // Unknown ids, e.g. before showMembers has run, show as the id itself.
        for (BinderMember member : members) {
            if (TextUtils.equals(member.getId(), userId)) {
                return nameOf(member);
            }
        }
        return userId;
    }

    /** Shows the to-do as the store holds it now. */
    private void showDetails() {
        // Runs only once both the details view and the to-do exist; every callback that redraws
        // calls it again.
        if (details == null || flow == null) {
            return;
        }
        String name = getFlowTitle();
        details.title.setText(name);
        if (actionBarView != null) {
            actionBarView.setTitle(name);
        }
        String note = flow.getDescription();
        details.note.setText(note == null ? "" : note);
        details.note.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);

        boolean completed = flow.getBooleanProperty("is_completed");
        boolean flagged = flow.getBooleanProperty("is_flagged");
        // Both states show joined by a comma, one shows alone, and none hides the row.
        List<String> states = new ArrayList<>();
        if (completed) {
            states.add(getString(R.string.Flow_Completed_State));
        }
        if (flagged) {
            states.add(getString(R.string.Flow_Flagged_State));
        }
        details.state.setText(TextUtils.join(", ", states));
        details.state.setVisibility(states.isEmpty() ? View.GONE : View.VISIBLE);
        // Each button's text and background follow its state, so complete reads as reopen once the
        // to-do is done.
        details.complete.setText(completed ? R.string.Flow_Reopen : R.string.Flow_Complete);
        details.complete.setBackgroundResource(completed ? R.drawable.flow_control_done : R.drawable.flow_control);
        details.flag.setText(flagged ? R.string.Flow_Unflag : R.string.Flow_Flag);
        details.flag.setBackgroundResource(flagged ? R.drawable.flow_control_flagged : R.drawable.flow_control);

        // A due_date of 0 or less counts as none; a positive one is shown in the default locale's
        // date format.
        long due = flow.getLongProperty("due_date");
        details.due.setText(due > 0 ? getString(R.string.Flow_Due, DateFormat.getDateInstance().format(new Date(due)))
                : getString(R.string.Flow_No_Due_Date));
        String assignee = flow.getStringProperty("assignee");
        // The assignee id is shown by member name once the members are known.
        details.assignee.setText(TextUtils.isEmpty(assignee) ? getString(R.string.Flow_Not_Assigned)
                : getString(R.string.Flow_Assigned_To, nameOf(assignee)));
        List<String> names = new ArrayList<>();
        for (BinderMember member : members) {
            names.add(nameOf(member));
        }
        details.members.setText(getString(R.string.Flow_Members, TextUtils.join(", ", names)));
    }

    /** One row per comment: its sender and text. */
    private void showActivities() {
        // Nothing is drawn before the adapter exists.
        if (adapter == null) {
            return;
        }
        List<String> rows = new ArrayList<>();
        for (ChatMessage activity : activities) {
            // Names come from members, so the rows are redrawn when the member list changes.
            rows.add(nameOf(activity.getStringProperty("creator")) + ": " + activity.getStringProperty("text"));
        }
        // The whole list is redrawn on every change.
        adapter.setItems(rows);
        adapter.notifyDataSetChanged();
    }

    private void removeById(List<ChatMessage> from, List<ChatMessage> gone) {
        // Comments are matched by id, not by instance, and removed through the iterator so the
        // loop can delete while walking.
        for (Iterator<ChatMessage> it = from.iterator(); it.hasNext(); ) {
            String id = it.next().getId();
            for (ChatMessage g : gone) {
                if (TextUtils.equals(id, g.getId())) {
                    it.remove();
                    break;
                }
            }
        }
    }

    @Override
    public void showProgress() {
        if (details != null) {
            details.progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (details != null) {
            details.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFlow(MessageParent flow) {
        this.flow = flow;
        showDetails();
    }

    @Override
    public void showFlowPage() {
        if (list != null) {
            list.scrollToPosition(0);
        }
    }

    @Override
    public void setFlowEnabled(boolean enabled) {
        if (details != null) {
            // The root and each control in controls are toggled together.
            details.root.setEnabled(enabled);
            for (int id : details.controls) {
                details.root.findViewById(id).setEnabled(enabled);
            }
        }
    }

    @Override
    public void onFlowInfoLoaded() {
        showDetails();
    }

    @Override
    public void refreshFlowView() {
        showDetails();
    }

    @Override
    public void refreshFlowItems() {
        showDetails();
    }

    @Override
    public void refreshBinderView() {
        showDetails();
    }

    @Override
    public void resetFlowView() {
        // Drops all comments and redraws both parts.
        activities.clear();
        showActivities();
        showDetails();
    }

    @Override
    public void setActivities(List<ChatMessage> activities) {
        this.activities.clear();
        this.activities.addAll(activities);
        showActivities();
    }

    @Override
    public void addActivities(List<ChatMessage> activities) {
        // New comments are appended after the ones already shown.
        this.activities.addAll(activities);
        showActivities();
    }

    @Override
    public void updateActivities(List<ChatMessage> activities) {
        // The rows read the comments' new text from the store.
        showActivities();
    }

    @Override
    public void removeActivities(List<ChatMessage> activities) {
        removeById(this.activities, activities);
        showActivities();
    }

    @Override
    public void showMembers(List<BinderMember> members) {
        // Replacing the members redraws both the details and the comment rows, whose names depend
        // on them.
        this.members.clear();
        this.members.addAll(members);
        showDetails();
        showActivities();
    }

    @Override
    public void showMemberInfo(List<MemberInfo> infos) {
        List<BinderMember> known = new ArrayList<>();
        for (MemberInfo info : infos) {
            known.add(info.getMember());
        }
        showMembers(known);
    }

    @Override
    public void onFileCreated(BinderFile file) {
        Log.i(TAG, "onFileCreated: {}", file == null ? null : file.getId());
    }

    /** One row per attachment: the name of the binder file it names. */
    @Override
    public void showAttachments(List<FlowItem> references) {
        // Runs without a null check, so details must exist; old rows are removed first so a repeat
        // call doesn't add them twice.
        details.attachments.removeAllViews();
        for (FlowItem reference : references) {
            final BinderFile file = new BinderFile();
            file.setBinderId(reference.getObjectId());
            // The row names the binder file whose id is the reference's file_id property.
            file.setId(reference.getStringProperty("file_id"));
            TextView row = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_flow_attachment, details.attachments, false);
            row.setText(file.getName());
            // The tag lets onBuildContextMenu tell this row from a comment and hand the reference
            // on to deletion.
            row.setTag(reference);
            row.setOnClickListener(v -> presenter.openDocument(file.getName(), file));
            registerForContextMenu(row);
            details.attachments.addView(row);
        }
    }

    @Override
    public void onUploadFinished() {
        hideProgress();
    }

    @Override
    public void showFileSizeWarning() {
        ToastUtils.showWarning(getActivity(), getString(R.string.Flow_File_Too_Large));
    }

    @Override
    public void showError(int errorCode, String message) {
        Log.w(TAG, "showError: {} {}", errorCode, message);
        // The presenter's message text is shown; the code only goes to the log.
        ToastUtils.showMessage(getActivity(), null, message);
    }
}
