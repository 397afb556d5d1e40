/*
 * Acts as the conversation-settings view for a ConversationPresenter, using the host activity's
 * widgets and dialogs. The host sends its menu picks to onOptionSelected, which opens a rename,
 * notification-level or member dialog, and each dialog hands the user's choice to the presenter.
 * The presenter calls back into this view to cache the member list, grant or withhold member
 * removal, update the title and progress view, and finish the activity. The host must call cleanup
 * when it is done, which detaches from the presenter.
 */
package com.belrazo.mepsdk.chat;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.util.MemberUtils;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation's settings, from the chat screen's options: its members (one removed), its
 * name and the user's notification level; it closes the chat when the user leaves it.
 */
public class ConversationOptions implements ConversationView {

    private static final String TAG = "ConversationOptions";

    private final Activity activity;
    /**
     * Created together with this object and used only by it. cleanup releases it.
     */
    private final ConversationPresenter presenter = new ConversationPresenterImpl();
    private final List<BinderMember> members = new ArrayList<>();
    /** Whether the user may manage the conversation (remove members), as the presenter says. */
    private boolean manage;

    public ConversationOptions(Activity activity, Binder3 binder) {
        this.activity = activity;
        // The binder is set before attachView, so the presenter already knows the conversation
        // when it first drives the view.
        presenter.setBinder(binder);
        presenter.attachView(this);
    }

    public void cleanup() {
        // Detaches first, so the presenter's cleanup cannot call back into this view.
        presenter.detachView();
        presenter.cleanup();
    }

    /** The options of the host's menu these settings answer. */
    public boolean onOptionSelected(int itemId) {
        // Returns false for any other item, so the host can handle its own menu items.
        if (itemId == R.id.menu_conversation_rename) {
            final EditText name = new EditText(activity);
            name.setText(presenter.getTitle());
            // The dialog starts with the current title. The typed name is trimmed before the
            // presenter renames the conversation.
            new AlertDialog.Builder(activity).setTitle(R.string.Conversation_Rename).setView(name)
                    .setPositiveButton(R.string.OK, (dialog, which) -> presenter.rename(name.getText().toString().trim()))
                    .setNegativeButton(R.string.Cancel, null).show();
        } else if (itemId == R.id.menu_conversation_notifications) {
            // The choice's position in conversation_notification_levels is the level itself, and
            // the current level is preselected. Picking one saves it and closes the dialog.
            new AlertDialog.Builder(activity).setTitle(R.string.Conversation_Notifications)
                    .setSingleChoiceItems(R.array.conversation_notification_levels, presenter.getNotificationLevel(),
                            (dialog, which) -> {
                                presenter.setNotificationLevel(which);
                                dialog.dismiss();
                            }).show();
        } else if (itemId == R.id.menu_conversation_members) {
            // The names follow the members list, so a tapped position indexes the same member.
            String[] names = new String[members.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = MemberUtils.getDisplayName(members.get(i));
            }
            new AlertDialog.Builder(activity).setTitle(R.string.Conversation_Members)
                    .setItems(names, manage ? (dialog, which) -> confirmRemove(members.get(which)) : null).show();
        } else {
            return false;
        }
        return true;
    }

    private void confirmRemove(final BinderMember member) {
        new AlertDialog.Builder(activity).setMessage(MemberUtils.getDisplayName(member))
                .setPositiveButton(R.string.Remove, (dialog, which) -> presenter.removeMember(member))
                .setNegativeButton(R.string.Cancel, null).show();
    }

    @Override
    public void showProgress() {
        // Looks up the progress view in the host's layout on each call.
        activity.findViewById(R.id.conversation_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        activity.findViewById(R.id.conversation_progress).setVisibility(View.GONE);
    }

    @Override
    public void refreshInfo() {
        activity.setTitle(presenter.getTitle());
    }

    @Override
    public void refreshMenu() {
        activity.invalidateOptionsMenu();
    }

    @Override
    public void notifyMembersChanged() {
        // Only rebuilds the menu. The member dialog reads the cached list each time it opens.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void setSettingsVisible(boolean visible) {
        // Read only when the member dialog is built, so the change applies to the next dialog.
        manage = visible;
    }

    /** The members shown, the others after them. */
    @Override
    public void showMembers(List<BinderMember> shown, int count, List<BinderMember> others, int othersCount) {
        // Replaces the cache with the shown members and then the others. The counts are not used.
        members.clear();
        members.addAll(shown);
        if (others != null) {
            members.addAll(others);
        }
    }

    @Override
    public void showError(int errorCode, Binder3 binder) {
        // Shows the error code in the warning and ignores the binder.
        ToastUtils.showWarning(activity, activity.getString(R.string.Conversation_Failed, errorCode));
    }

    @Override
    public void updateBinderResult(Binder3 binder, boolean success) {
        Log.d(TAG, "updateBinderResult: {} {}", binder.getId(), success);
        // Progress is hidden whatever the outcome, and the title is refreshed only on success.
        hideProgress();
        if (success) {
            refreshInfo();
        }
    }

    @Override
    public void showOwnerDelegateDialog() {
        new AlertDialog.Builder(activity).setMessage(R.string.Conversation_Owner_Delegate)
                .setPositiveButton(R.string.OK, null).show();
    }

    @Override
    public void finishView() {
        activity.finish();
    }
}
