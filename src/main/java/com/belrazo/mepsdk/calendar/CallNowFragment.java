/*
 * Screen where the user edits a meeting title and an invitee list, then starts either a direct
 * call or a meet through CallNowPresenter. onCreate reads the arguments, builds the contact list
 * and default title, and creates and initializes the presenter with the invitees. onViewCreated
 * binds the title field and list container, then attaches this view, so the presenter can push its
 * initial invitees back through onInviteesAdded. The Start button checks for an active meet,
 * requests permissions, then calls presenter.startCall. The presenter answers through the
 * CallNowView callbacks, which show progress, launch the meet or call UI and close the activity.
 */
package com.belrazo.mepsdk.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.common.base.ActionBarConfig;
import com.belrazo.binder.common.base.ActionBarConfigProvider;
import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.call.CallHelper;
import com.belrazo.binder.ui.common.MeetLauncher;
import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.sdk.common.impl.UserImpl;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;

public class CallNowFragment extends BaseFragment implements ActionBarConfigProvider, CallNowView,
        ContactListView.ContactListListener, View.OnClickListener {
    /**
     * Set only when the action bar runs the configure callback; onResume enables its Start button.
     */
    private ActionBarView actionBar;
    protected LinearLayout membersLayout;
    private EditText meetNumberField;
    private CallNowPresenter presenter;
    private String meetTitle;
    private ContactListView memberList;
    /**
     * Read from the "arg_video_enabled" argument; only used as the video media option when a meet
     * is launched in startMeetNow.
     */
    private boolean videoEnabled = false;

    @Override
    public ActionBarConfig getActionBarConfig(boolean showLogo) {
        // Start and Cancel are shown as text buttons; onClick tells them apart by the ids
        // btn_right_text and btn_left.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView ab) {
                actionBar = ab;
                ab.setTitle(R.string.Call);
                ab.showRightButtonAsText(R.string.Start);
                ab.showLeftButtonAsText(R.string.Cancel);
            }
        };
    }

    /**
     * Returns the binder carried under "UserBinderVO" in the arguments, or null when there is
     * none. A null binder lets the presenter look up a direct binder for a one-person call and
     * skips its title handling for meets.
     */
    private Binder3 getUserBinder() {
        if (getArguments() != null && getArguments().containsKey("UserBinderVO")) {
            BinderVoMapper vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            return vo.getBinder();
        }
        return null;
    }

    private void startCall() {
        requestCallPermissions(new PermissionHelper.Callback() {
            @Override
            public void onPermissionResult(int requestCode) {
                // The typed title is used as the subject; an empty field falls back to meetTitle
                // built in onCreate.
                String subTitle = meetNumberField.getText().toString();

                if (StringUtils.isEmpty(subTitle)) {
                    subTitle = meetTitle;
                }
                ToastUtils.hideSoftKeyboard(getActivity(), meetNumberField);
                // presenter and memberList are both created in onCreate, so they are only missing
                // if that has not run.
                if (null != presenter && null != memberList) {
                    CallHelper.CallOptions callOptions = new CallHelper.CallOptions();
                    // Audio is on and video is off. Recording follows the org config. The binder
                    // from the arguments is only a starting value that the presenter may replace
                    // or clear.
                    callOptions.audioOn = true;
                    callOptions.videoOn = false;
                    callOptions.recordingEnabled = CoreManager.getInstance().getOrgConfig().isMeetRecordingEnabled();
                    callOptions.binder = getUserBinder();
                    // The binder parameter decides the presenter's path: null triggers the
                    // direct-binder lookup, non-null lets it keep the binder's name as the title
                    // when the invitees are unchanged.
                    presenter.startCall(subTitle, getUserBinder(), callOptions, memberList.getContacts());
                }
            }
        });
    }

    /**
     * bJoin picks the "unable to join" message over "unable to start"; this screen only passes
     * false.
     */
    private void showUnableMeetDialog(boolean bJoin) {
        final String tips = AppEnvironment.getString(bJoin ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet);
        MXAlertDialog.showAlert(AppEnvironment.getCurrentContext(), tips, null);
    }

    private void onStartClicked() {
        // A new call is refused while a meet session is active.
        boolean inMeet = MeetSessionManager.isInMeet();
        if (inMeet) {
            showUnableMeetDialog(false);
            return;
        }
        startCall();
    }

    @Override
    public void onItemClick(View view) {
        // Opens the contact picker preloaded with the current contacts; request code 100 is
        // matched in onActivityResult.
        Intent intent = InviteActivity.createIntent(getActivity(), memberList.getContacts(), true);
        startActivityForResult(intent, 100);
    }

    /**
     * Called by MeetStartCallback once the meet has started. Sets audio on and video from the
     * argument flag, then launches the meet UI with no arguments.
     */
    @Override
    public void startMeetNow() {
        MeetSessionManager.getInstance().setMediaOptions(true, videoEnabled);

        MeetLauncher.launch(AppEnvironment.getCurrentContext(), null);
    }

    @Override
    public void startCallWithUser(BaseMember user) {
        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", new UserImpl(user));
        MeetLauncher.launch(getContext(), args);
    }

    @Override
    public void refreshMembers(List<ContactInfo> contactInfoList) {
        // Redraws only for a non-empty list; the list itself is not replaced here.
        if (contactInfoList != null && contactInfoList.size() > 0) {
            if (null != memberList) {
                memberList.refresh();
            }
        }
    }

    @Override
    public void onInviteesAdded(List<ContactInfo> invitees) {
        // The presenter calls this from onViewCreate with the filtered initial invitees. The
        // contacts are appended and presence is then queried for the whole list.
        memberList.addContacts(invitees, true);
        presenter.queryPresence(memberList.getContacts());
    }

    @Override
    public void showConnectingProgress() {
        final String tips = AppEnvironment.getString(R.string.Connecting);
        ProgressDialogs.show(getActivity(), tips);
    }

    @Override
    public void showStartingProgress() {
        final String tips = AppEnvironment.getString(R.string.Starting);
        ProgressDialogs.show(getActivity(), tips);
    }

    @Override
    public void onContactRemoved(ContactInfo info) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker's selection replaces the whole list rather than adding to it, and
                    // presence is queried again for the new contacts.
                    ArrayList<ContactInfo> contactInfos = data.getParcelableArrayListExtra("contacts");
                    if (contactInfos != null) {
                        memberList.setContacts(contactInfos, true);
                        presenter.queryPresence(memberList.getContacts());
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_right_text == id) {
            onStartClicked();
        } else if (R.id.btn_left == id) {
            onClose();
        }
    }

    @Override
    public void onClose() {
        // Hides the keyboard before finishing, so it does not stay open over the previous screen.
        ToastUtils.hideSoftKeyboard(getActivity(), meetNumberField);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept as a raw List because Parcels.unwrap is generic. initialize keeps only the MemberVO
        // items.
        List invitees = null;
        if (getArguments() != null) {
            videoEnabled = getArguments().getBoolean("arg_video_enabled", false);
            if (getArguments().containsKey("invitees")) {
                invitees = Parcels.unwrap(getArguments().getParcelable("invitees"));
            }
        }

        // Created before any view exists; its container is attached later in onViewCreated.
        memberList = new ContactListView(getActivity(), 0, false, this);
        memberList.setFooterVisible(false);
        // The add row, after the invitees, opens the contact picker (onItemClick).
        memberList.setContacts(null, true);

        // The default title uses the user's first name, falling back to the full name when the
        // first name is empty.
        String binderName = ProfileInteractorImpl.getInstance().getCurrentUser().getFirstName();
        if (TextUtils.isEmpty(binderName)) {
            binderName = ProfileInteractorImpl.getInstance().getCurrentUser().getName();
        }
        meetTitle = AppEnvironment.formatString(R.string._Meet, new Object[]{binderName});

        // The presenter is initialized here but only gets its view in onViewCreated, so the
        // initial invitees are ready before the view is.
        presenter = new CallNowPresenterImpl();
        presenter.initialize(invitees);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_call_now, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter's services and its event registration, once per fragment
        // instance.
        if (null != presenter) {
            presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the view so presenter callbacks that arrive later skip UI work.
        if (null != presenter) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start is enabled when the title field has text; onViewCreated prefills it with
        // meetTitle.
        if (null != meetNumberField && !TextUtils.isEmpty(meetNumberField.getText().toString())) {
            actionBar.setRightButtonEnabled(true);
        }

        // Shows the keyboard on the title field after a 300 ms delay.
        ToastUtils.showKeyboard(meetNumberField, getActivity(), 300L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        meetNumberField = (EditText) view.findViewById(R.id.et_meet_number);
        meetNumberField.setText(meetTitle);

        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        memberList.setContainer(membersLayout);
        // Must come after setContainer: onViewCreate immediately calls onInviteesAdded, which
        // fills memberList.
        if (null != presenter) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Asks for audio and camera with request code 8210. Without an activity the callback is never
     * invoked and no call starts.
     */
    private void requestCallPermissions(PermissionHelper.Callback callback) {
        FragmentActivity act = getActivity();
        if (act != null) {
            List<String> permissionsList = new ArrayList<>();
            permissionsList.add(Manifest.permission.RECORD_AUDIO);
            permissionsList.add(Manifest.permission.CAMERA);
            mPermissionHelper.requestPermissions(act,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    8210, callback);
        }
    }
}
