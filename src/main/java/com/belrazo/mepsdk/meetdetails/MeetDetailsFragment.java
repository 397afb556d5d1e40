/*
 * Shows one meeting's details and turns the user's taps into presenter calls, dialogs, new screens
 * or a result returned to the calling activity. The meeting arrives either through newInstance's
 * arguments, unwrapped in onCreate into userBinder, or through setMeet, which pushes it to the
 * member list view and the presenter and resets the adapter. The joinHandler flag from the
 * arguments decides whether join and start run here as tasks or are handed back by finishing the
 * activity with the meeting and a join flag in the result. Recording actions use a two-step
 * handshake: onShareRequest stores the record id and a flag, onBuildContextMenu adds Share and
 * Copy to once, and onContextItemSelected acts on the stored id.
 */
package com.belrazo.mepsdk.meetdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.framework.binder.select.SelectBinderFragment;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.framework.util.ClipboardUtils;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Recording;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ActivityClasses;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.binder.ui.flow.FlowFragment;
import com.belrazo.binder.ui.meet.MeetUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.JoinMeetTask;
import com.belrazo.mepsdk.internal.StartMeetTask;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class MeetDetailsFragment extends FlowFragment<MeetDetailsPresenter,
        Binder3, MeetDetailsMemberList>
        implements MeetDetailsView, MeetDetailsMemberList.MemberListener {
    public final static String TAG = MeetDetailsFragment.class.getSimpleName();
    /**
     * True when this screen joins or starts the meeting itself; false when it returns the choice
     * to the calling activity.
     */
    private boolean joinHandler = false;
    /**
     * Set by onShareRequest and cleared when the next context menu is built, so the menu carries
     * recording items only once per request.
     */
    private boolean shareRequested = false;
    private MeetDetailsMemberList contactFragment;
    /**
     * Id of the recording the last share request was for; both context menu actions read it.
     */
    private String recordId = null;
    private ActionListener actionListener;
    /**
     * Set in onCreate when there is no flow object, so that onViewCreated loads the meeting from
     * the arguments.
     */
    private boolean needsRefresh = false;
    /**
     * Set when the edit screen is opened and consumed by the next onResume.
     */
    private boolean edited;

    private void showJoinError(boolean bJoin) {
        Context context = AppEnvironment.getContext();
        // bJoin picks the message: true for joining, false for starting.
        int resId = bJoin ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet;
        MXAlertDialog.showAlert(context, AppEnvironment.getString(resId), null);
    }

    private void copyToClipboard(String s) {
        // Null or empty text leaves the clipboard unchanged.
        if (!TextUtils.isEmpty(s)) {
            ClipboardUtils.copy(s);
        }
    }

    public static Fragment newInstance(Binder3 binder,
                                       ActionListener al, boolean joinHandler) {
        MeetDetailsFragment f = new MeetDetailsFragment();
        Bundle args = new Bundle();
        BinderVoMapper binder_vo = new BinderVoMapper();
        binder_vo.setBinder(binder);
        // Both values go into the arguments so onCreate can read them back; the ActionListener is
        // held only in a field, not in the Bundle.
        args.putBoolean("arg_handler", joinHandler);
        // The binder is wrapped in a BinderVoMapper and parceled with Parceler under the key that
        // hasInitialData and onCreate look for.
        args.putParcelable("arg_meet_from_calendar", Parcels.wrap(binder_vo));
        f.setArguments(args);
        f.setActionListener(al);
        return f;
    }

    private void openParticipants() {
        Bundle bundle = new Bundle();

        BinderVoMapper binder_vo = new BinderVoMapper();
        binder_vo.setBinder(userBinder);

        bundle.putParcelable("UserBinderVO", Parcels.wrap(binder_vo));
        ToastUtils.startFragment(getActivity(), MXStackActivity.class, ParticipantsFragment.class.getName(),
                bundle, ParticipantsFragment.FRAGMENT_TAG);
    }

    private void showDeleteDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(AppEnvironment.getString(R.string.Do_you_want_to_delete_this_scheduled_meeting_));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "delete_confirm_dlg");
    }

    private void showDeleteRecurringDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(AppEnvironment.getString(R.string.Msg_delete_recurring_meet));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "delete_recurring_meet_confirm_dlg");
    }

    @Override
    public void openParticipantsList() {
        openParticipants();
    }

    @Override
    public void onCopyStarted() {
        // A detached fragment has no activity to host the progress dialog, so the call is skipped.
        if (isDetached()) {
            return;
        }
        ProgressDialogs.show(getActivity(), AppEnvironment.getString(R.string.Copying));
    }

    @Override
    public void refreshList() {
        // Only the first adapter item is redrawn.
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onViewCreatedHook(View v) {
        super.onViewCreatedHook(v);
        if (actionIcon != null) {
            actionIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasInitialData() {
        // A meeting passed in through newInstance counts as initial data, so the base class check
        // is not needed.
        if (super.getArguments().containsKey("arg_meet_from_calendar")) {
            return true;
        }
        return super.hasInitialData();
    }

    @Override
    protected String getFlowTitle() {
        // Falls back from the flow object's title to the binder's topic and then to an empty
        // string.
        if (flowObject != null) {
            return flowObject.getTitle();
        } else if (userBinder != null) {
            return ((Binder3) userBinder).getTopic();
        } else {
            return "";
        }
    }

    @Override
    protected MeetDetailsMemberList createDetailsView() {
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_meet_details, null, false);
        contactFragment = new MeetDetailsMemberList(getContext(), v, this, this);
        return contactFragment;
    }

    @Override
    protected MeetDetailsPresenter createPresenter() {
        return new MeetDetailsPresenter();
    }

    @Override
    public void onInviteOwner() {
        InviteesVO invitees = new InviteesVO();
        // The owner is invited by email when one is set, otherwise by user id; with no owner an
        // empty InviteesVO is still sent.
        BaseMember baseMember =  userBinder.getBinderObject().getOwner();
        if (baseMember != null) {
            if (!TextUtils.isEmpty(baseMember.getEmail())) {
                List<String> temp = new ArrayList();
                temp.add(baseMember.getEmail());
                invitees.setEmails(temp);
            } else {
                List<String> temp = new ArrayList<>();
                temp.add(baseMember.getUserId());
                invitees.setUserIds(temp);
            }
        }
        MeetDetailsPresenter p = (MeetDetailsPresenter) presenter;
        if (p != null)
            p.inviteMembers(userBinder, invitees);
    }

    @Override
    public void onLeaveClicked() {
        // Any ongoing meeting blocks this, and the start failure message is shown.
        if (MeetUtils.isInMeet()) {
            showJoinError(false);
            return;
        }
        if (joinHandler) {
            // With joinHandler set the meeting starts here; otherwise the meeting goes back to the
            // caller with the join flag false, and the activity finishes.
            new StartMeetTask(getActivity(), userBinder).execute();
        } else {
            Intent data = new Intent();
            BinderVoMapper binder_vo = new BinderVoMapper();
            binder_vo.setBinder(userBinder);
            Bundle bundle = new Bundle();
            bundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(binder_vo));
            data.putExtra("join_meer_flag", false);
            data.putExtras(bundle);
            MeetDetailsPresenter p = (MeetDetailsPresenter) presenter;
            // The presenter is cleaned up before the result is set and the activity finishes.
            if (p != null)
                p.cleanup();
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    protected void initCommentBar() {
        // Comments appear only when the enable_comment_on_meet config flag is on; otherwise the
        // bar is hidden if present.
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_comment_on_meet)) {
            super.initCommentBar();
        } else {
            if (commentBar != null)
                commentBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initActionBar() {
        if (actionBarView != null) {
            actionBarView.setTitle(R.string.Meeting_Details);
        }
        if ((getActivity() instanceof AppCompatActivity)) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.Meeting_Details);
                // The host's bar carries the title; the screen's own bar would repeat it.
                if (actionBarView != null) {
                    actionBarView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onEditClicked() {
        MeetDetailsPresenter p = (MeetDetailsPresenter) presenter;
        if (p != null) {
            // Marked before the edit screen opens so that onResume reloads the meeting on return.
            edited = true;
            p.editMeet(userBinder);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the edit screen: the meet is loaded again, with what the edit changed.
        if (edited) {
            edited = false;
            setMeet((Binder3) userBinder);
        }
    }

    public void confirmDelete() {
        // A recurring meeting that has not ended gets the recurring delete prompt; an ended or
        // single meeting gets the plain one.
        if (userBinder != null && (((Binder3) userBinder).isRecurring() && !userBinder.isEnded())) {
            showDeleteRecurringDialog();
        } else {
            showDeleteDialog();
        }
    }

    public void showMeetInProgress() {
        ToastUtils.showWarning(getActivity(), getString(R.string.Meet_In_Progress));
    }

    @Override
    public void onCopied() {
        ToastUtils.showToast(AppEnvironment.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onForwardFailed(int errorCode, String errorMessage) {
        // Error code 110 shows the page-limit message; any other code shows the generic forward
        // failure.
        if(errorCode == 110){
            ToastUtils.showToast(AppEnvironment.getContext(),R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
        } else {
            ToastUtils.showToast(AppEnvironment.getContext(), R.string.Failed_to_forward);
        }
    }

    /**
     * binder must not be null while the member list exists, since its members are read at the end.
     */
    public void setMeet(Binder3 binder) {
        this.userBinder = binder;

        if (contactFragment != null) {
            contactFragment.setUserBinder(binder);
        }
        MeetDetailsPresenter p = (MeetDetailsPresenter) presenter;
        // loadMeet is called before the adapter is emptied, and the member list is then filled
        // straight from the binder.
        if (p != null)
            p.loadMeet(binder);
        if (adapter != null) {
            // Clears the old rows so nothing from a previous meeting stays on screen.
            adapter.setItems((List) null);
            adapter.notifyDataSetChanged();
        }
        if (contactFragment != null) {
            contactFragment.setMembers(this.userBinder.getBinderObject().getMembers());
        }
    }

    @Override
    public void openMeetingRecords() {
        boolean isInTheMeet = false;
        // Records open only when the client is linked and the current user's id matches a member
        // of the meeting; otherwise the call does nothing.
        if (MEPClient.isLinked() && userBinder != null) {
            for (BinderMember member : userBinder.getBinderObject().getMembers()) {
                if (member.getUserId().equals(ProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                    isInTheMeet = true;
                    break;
                }
            }
        }

        if (isInTheMeet) {
            Bundle bundle = new Bundle();
            BinderVoMapper binder_vo = new BinderVoMapper();
            binder_vo.setBinder(userBinder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(binder_vo));

            ToastUtils.startFragment(getActivity(), MXStackActivity.class, MeetingRecordsFragment.class.getName(),
                    bundle, MeetingRecordsFragment.FRAGMENT_TAG);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dlgFragment) {
        final String tag = dlgFragment.getTag();
        // Both confirmation dialogs lead to the same delete call, and the tag only tells them
        // apart; the base class is called afterwards for any tag.
        if ("delete_confirm_dlg".equals(tag)) {
            MeetDetailsPresenter p = (MeetDetailsPresenter) presenter;
            if (p != null)
                p.deleteMeet();
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            MeetDetailsPresenter p = (MeetDetailsPresenter) presenter;
            if (p != null)
                p.deleteMeet();
        }

        super.onClickPositive(dlgFragment);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 11 and item ids 1 and 2 match what onBuildContextMenu adds, so other menus pass
        // straight to the base class.
        if (item.getGroupId() == 11) {
            switch (item.getItemId()) {
                case 1: {
                    MeetDetailsPresenter p = (MeetDetailsPresenter) presenter;
                    // Shares the recording whose id onShareRequest stored.
                    if (p != null)
                        p.shareRecording(recordId);
                    break;
                }
                case 2: {
                    // Opens binder selection limited to folders, without the current binder, to
                    // copy the stored recording.
                    Bundle bundle = new Bundle();
                    bundle.putInt("action_id", 107);
                    bundle.putBoolean("only_show_folders", true);
                    bundle.putBoolean("show_current_binder", false);
                    bundle.putString("action_type", "action_copy");
                    bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
                    bundle.putString("record_id", recordId);
                    ToastUtils.startFragment(getActivity(),
                            ActivityClasses.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                            SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
                    break;
                }
            }
        }
        return super.onContextItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No flow object means the meeting came from the arguments, and the view must be loaded
        // once it exists.
        if (flowObject == null) {
            needsRefresh = true;
        }
        if (super.getArguments().containsKey("arg_meet_from_calendar")) {
            BinderVoMapper binder_vo = Parcels.unwrap(super.getArguments().getParcelable("arg_meet_from_calendar"));
            this.userBinder = binder_vo.getBinder();
        }
        if (super.getArguments().containsKey("arg_handler")) {
            // Stays false when the argument is absent.
            joinHandler = getArguments().getBoolean("arg_handler");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(flowController != null) {
            // The flow controller is turned off on this screen.
            flowController.setEnabled(false);
        }

        // Runs after the view exists so that setMeet can reach the member list and the adapter.
        if (needsRefresh && this.userBinder != null) {
            setMeet((Binder3) userBinder);
        }
    }

    @Override
    public void onShareLinkNotReady() {
        ProgressDialogs.dismiss();
        ToastUtils.showToast(AppEnvironment.getContext(), R.string.Public_share_link_is_not_ready_yet_please_try_later);
    }

    @Override
    public void joinMeeting() {
        // Joining is refused only when a different meeting is in progress; rejoining the current
        // session goes ahead.
        if (MeetUtils.isInMeet() && !MeetUtils.isSameMeet(userBinder.getSessionKey())) {
            showJoinError(true);
            return;
        }
        if (joinHandler) {
            // When the client is linked a JoinMeetTask joins here; otherwise the action listener,
            // if any, gets the meeting with a null first argument.
            if (MEPClient.isLinked()) {
                new JoinMeetTask(getActivity(), userBinder).execute();
            } else if (actionListener != null) {
                actionListener.onAction(null, userBinder);
            }
        } else {
            Intent data = new Intent();
            BinderVoMapper binder_vo = new BinderVoMapper();
            binder_vo.setBinder(userBinder);
            Bundle bundle = new Bundle();
            bundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(binder_vo));
            // Same result shape as onLeaveClicked, but the join flag is true.
            data.putExtra("join_meer_flag", true);
            data.putExtras(bundle);
            MeetDetailsPresenter p = (MeetDetailsPresenter) presenter;
            if (p != null)
                p.cleanup();
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onMembersChanged(List<BinderMember> members) {
        if (contactFragment != null) {
            contactFragment.setMembers(members);
        }
    }

    @Override
    public void onStartClicked() {
        // A meeting already started and not ended shows an in-progress warning; in every other
        // case the delete confirmation opens.
        if (userBinder.isStarted() && !userBinder.isEnded()) {
            showMeetInProgress();
        } else {
            confirmDelete();
        }
    }

    @Override
    public void onTagClicked(View v) {
        // The view's tag must be a String or null; the cast throws for any other type.
        copyToClipboard((String) v.getTag());
    }

    @Override
    public void onPlayRecording(View v, Recording recording) {
        playRecording(recording);
    }

    private void playRecording(Recording recording) {
        // A missing recording or URI is only logged, and nothing is opened.
        if (recording != null) {
            String recordingUri = recording.getUri();
            if (recordingUri != null) {
                ToastUtils.openUrl(getActivity(), recordingUri);
            } else {
                Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");

            }
        } else {
            Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
        }
    }

    @Override
    public void showError(String text) {
        // Dismisses any progress dialog, such as the one from onCopyStarted, before showing the
        // message.
        ProgressDialogs.dismiss();
        ToastUtils.showMessage(AppEnvironment.getContext(), null, text);
    }

    @Override
    public void onShareRequest(View v, String id) {
        // The id and flag are stored for the context menu that follows.
        this.shareRequested = true;
        this.recordId = id;
    }

    @Override
    public void updateMembers(List<Recording> recordings, boolean refresh) {
        if (contactFragment != null) {
            contactFragment.setRecordings(recordings, refresh);
        }
    }

    @Override
    public void onMemberRemoved(BinderMember member) {
        if (contactFragment != null) {
            contactFragment.removeMember(member);
        }
    }

    @Override
    protected void onBuildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (shareRequested) {
            // Cleared first, so a later context menu without a new share request shows no
            // recording items.
            shareRequested = false;
            menu.add(11, 1, 0, R.string.Share);
            menu.add(11, 2, 0, R.string.Copy_to);
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
