/*
 * Handles the result of MeetSessionManager.startMeet and holds the presenter, invitees, title and
 * recording flag for the callbacks that follow. Once the meet starts, invitees are split into
 * team, contact-id, unique-id and email lists and invited, with MeetInviteCallback hiding
 * progress. If a title is set, the meet binder is fetched so MeetUpdateCallback can rename it. The
 * view then launches the meet UI and closes.
 */
package com.belrazo.mepsdk.calendar;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.interactor.MeetBinderInteractor;
import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

class MeetStartCallback implements MeetSessionManager.StartMeetListener {
    final CallNowPresenterImpl presenter;
    /**
     * Raw list of ContactInfo from startCall; null entries are skipped.
     */
    final List invitees;
    final String title;
    final boolean recordingEnabled;

    MeetStartCallback(CallNowPresenterImpl p, List m, String t, boolean isRecordNeeded) {
        presenter = p;
        invitees = m;
        title = t;
        recordingEnabled = isRecordNeeded;
    }

    @Override
    public void onMeetStarted(String meetId) {
        if (invitees != null && invitees.size() > 0) {
            List<String> emailList = new ArrayList<>();
            List<String> contactIdList = new ArrayList<>();
            List<String> teamIdList = new ArrayList<>();
            List<String> uniqueIdList = new ArrayList<>();
            for (Object data : invitees) {
                if(data == null) {
                    continue;
                }
                ContactInfo contactInfo = (ContactInfo) data;
                Object obj = contactInfo.getEntity();
                // Each contact goes into at most one list. Member entities and team BinderMembers
                // go by team id; others go by contact id, else unique id, else email, and are
                // dropped if all three are empty. Example: empty contact id, unique id "u1" and an
                // email set gives uniqueIdList only.
                if (obj instanceof Member) {
                    teamIdList.add(((Member) obj).getTeamId());
                } else if (obj instanceof BinderMember && ((BinderMember) obj).isTeam()) {
                    // a team entry is invited by its team id
                    Member member = ((BinderMember) obj).getTeam();
                    if (member != null) {
                        teamIdList.add(member.getTeamId());
                    }
                } else {
                    String email = contactInfo.getEmail();
                    String cid = contactInfo.getContactId();
                    String uniqueId = contactInfo.getUniqueId();
                    if (!TextUtils.isEmpty(cid)) {
                        contactIdList.add(cid);
                    } else if (!TextUtils.isEmpty(uniqueId)) {
                        uniqueIdList.add(uniqueId);
                    } else if (!TextUtils.isEmpty(email)) {
                        emailList.add(email);
                    }
                }
            }

            InviteesVO invitees = new InviteesVO();
            invitees.setEmails(emailList);
            invitees.setContactIds(contactIdList);
            invitees.setTeamIds(teamIdList);
            invitees.setUniqueIds(uniqueIdList);

            MeetSessionManager.getInstance().inviteMembers(invitees, null, new MeetInviteCallback(this));
        } else {
            // With no invitees no invite callback will run, so progress is hidden here.
            if (presenter.view != null) {
                presenter.view.hideProgress();
            }
        }
        // title is only non-empty when the passed binder was kept because the invitees matched the
        // initial members.
        if (!TextUtils.isEmpty(title)) {
            new MeetBinderInteractor().fetchMeetBinder(meetId, new MeetUpdateCallback(this));
        }
        // Runs right away, without waiting for the invitation or rename results.
        if (null != presenter.view) {
            presenter.view.startMeetNow();
            presenter.view.onClose();
        }
    }

    @Override
    public void onMeetStartFailed(int errorCode, String msg) {
        // Error code 409 leaves both the progress dialog and the view's progress showing; every
        // other code dismisses them.
        if (errorCode != 409) {
            ProgressDialogs.dismiss();
            if (presenter.view != null) {
                presenter.view.hideProgress();
            }
        }
    }
}
