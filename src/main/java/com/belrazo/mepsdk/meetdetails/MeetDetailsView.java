/*
 * Callbacks MeetDetailsPresenter makes on the screen: loaded or changed members, recordings
 * through updateMembers, error text, and a share link that is not ready.
 */
package com.belrazo.mepsdk.meetdetails;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Recording;

import java.util.List;

/**
 * What MeetDetailsPresenter reports to the meet details screen.
 */
public interface MeetDetailsView {
    void onCopyStarted();

    void refreshList();

    void onCopied();

    void onForwardFailed(int errorCode, String errorMessage);

    void onMembersChanged(List<BinderMember> members);

    void showError(String text);

    void updateMembers(List<Recording> recordings, boolean refresh);

    void onMemberRemoved(BinderMember member);

    void onShareLinkNotReady();
}
