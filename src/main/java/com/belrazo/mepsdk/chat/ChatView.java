/*
 * Screen contract the chat presenter drives: refresh, error, progress and call-preparation
 * signals, plus member lists, the call peer and a meet invite link to show.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.BinderMember;

import java.util.List;

public interface ChatView extends BaseView {

    void refreshData();

    void showError();

    void displayMembers(List<BinderMember> mMembers);

    void showPeer(BinderMember mPeerMember);

    void displayMembersAndNotify(List<BinderMember> members, boolean acceptPeerMember);

    void showInviteLink(String idempotentId);

    void showProgress();

    void hideProgress();

    void prepareCall();
}
