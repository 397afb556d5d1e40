/*
 * Callbacks the presenter uses to drive the call-now screen: progress, launching a meet or direct
 * call UI, refreshing or adding invitees, and closing the screen.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface CallNowView extends BaseView {

    void startMeetNow();

    void startCallWithUser(BaseMember peerUser);

    void refreshMembers(List<ContactInfo> list);

    void onInviteesAdded(List<ContactInfo> invitees);

    void showStartingProgress();

    void showConnectingProgress();

    void onClose();
}
