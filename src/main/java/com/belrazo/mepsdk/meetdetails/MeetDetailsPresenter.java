/*
 * Drives the meet details screen through one BinderControllerImpl. loadMeet fetches the binder,
 * reports its members and recordings, then fetches the full member list; inviteMembers reloads
 * that list on success. deleteMeet and shareRecording act on the binder last passed to loadMeet
 * and do nothing before it. Deleting goes through a raw SDK request and finishes the current
 * activity, while editing and sharing start other screens. Callbacks check the view before
 * reporting, so results that arrive after detachView are dropped.
 */
package com.belrazo.mepsdk.meetdetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Recording;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderControllerImpl;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.flow.FlowPresenter;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.mepsdk.calendar.ScheduleMeetFragment;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Loads a meet binder (members, recordings) from the server and runs the meet details' actions:
 * invite, delete, edit, share a recording.
 */
public class MeetDetailsPresenter implements FlowPresenter<MeetDetailsView> {

    private static final String TAG = "MeetDetailsPresenter";

    private final BinderControllerImpl controller = new BinderControllerImpl();
    private MeetDetailsView view;
    /**
     * The binder of the last loadMeet call; null before it.
     */
    private Binder3 meet;

    @Override
    public void attachView(MeetDetailsView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // Pending callbacks still run, but their view checks drop the reports.
        view = null;
    }

    @Override
    public void cleanup() {
        // Releases the controller that every call of this presenter uses.
        controller.cleanup();
    }

    public void loadMeet(final Binder3 binder) {
        meet = binder;
        // fetchBinder works on the passed binder; on success the members and recordings are read
        // from that same object.
        controller.fetchBinder(binder, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    // The loaded binder's members as the store holds them, then as the server lists them.
                    view.onMembersChanged(binder.getBinderObject().getMembers());
                    view.updateMembers(binder.getBinderObject().getRecordings(), true);
                }
                // Runs even with no view attached; its own callback checks the view.
                loadMembers();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.showError(errorMessage);
                }
            }
        });
    }

    private void loadMembers() {
        // A failure here is only logged, and the members already shown stay.
        controller.fetchAllMembers(new BaseApi.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> members) {
                if (view != null) {
                    view.onMembersChanged(members);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "fetchAllMembers: errorCode={}, errorMessage={}", errorCode, errorMessage);
            }
        });
    }

    public void inviteMembers(Binder3 binder, InviteesVO invitees) {
        // On success the member list is fetched again, so the screen shows the new members.
        controller.inviteMembers(invitees.getEmails(), invitees.getUserIds(), invitees.getUniqueIds(), null, null,
                200, null, true, false, false, new BaseApi.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        loadMembers();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (view != null) {
                            view.showError(errorMessage);
                        }
                    }
                });
    }

    /** Deletes the meet binder (DELETE_BINDER) and closes the screen. */
    public void deleteMeet() {
        if (meet == null) {
            return;
        }
        Request request = new Request("DELETE_BINDER");
        // A random UUID gives each request its own id.
        request.setRequestId(UUID.randomUUID().toString());
        // The request names the meet by both its object id and its binder id.
        request.setObjectId(meet.getObjectId());
        request.setItemId(meet.getId());
        SdkProvider.getSdk().request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (status.isSuccess()) {
                    // Success finishes whichever activity is current when the response arrives,
                    // not a stored one.
                    Activity activity = AppEnvironment.getCurrentActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                } else if (view != null) {
                    view.showError(status.getErrorMessage());
                }
            }
        });
    }

    /** Opens the schedule screen for the meet. */
    public void editMeet(Binder3 binder) {
        Activity activity = AppEnvironment.getCurrentActivity();
        if (activity == null) {
            return;
        }
        Bundle args = new Bundle();
        // The schedule screen gets the binder id under "binder_id" and runs inside the fragment
        // host activity.
        args.putString("binder_id", binder.getId());
        ToastUtils.startFragment(activity, ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                ScheduleMeetFragment.class.getName(), args, ScheduleMeetFragment.TAG);
    }

    /** Shares the link of a recording of the meet; a recording with no link yet is reported. */
    public void shareRecording(String recordId) {
        if (meet == null) {
            return;
        }
        String uri = null;
        // Searches the recordings of the loaded meet; if ids repeat, the last match wins.
        for (Recording recording : meet.getBinderObject().getRecordings()) {
            if (recording.getId().equals(recordId)) {
                uri = recording.getUri();
            }
        }
        Activity activity = AppEnvironment.getCurrentActivity();
        // A missing link and a missing activity both report onShareLinkNotReady.
        if (uri == null || activity == null) {
            if (view != null) {
                view.onShareLinkNotReady();
            }
            return;
        }
        // Shares the link as plain text through the system chooser, with no chooser title.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, uri);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
