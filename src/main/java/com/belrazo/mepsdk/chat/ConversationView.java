package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;

import java.util.List;

/**
 * The conversation settings screen as its presenter drives it.
 */
public interface ConversationView {

    void showProgress();

    void hideProgress();

    void refreshInfo();

    void refreshMenu();

    void notifyMembersChanged();

    void setSettingsVisible(boolean visible);

    /** The members shown, with a count, and the rest with theirs. */
    void showMembers(List<BinderMember> members, int count, List<BinderMember> others, int othersCount);

    void showError(int errorCode, Binder3 binder);

    void updateBinderResult(Binder3 binder, boolean success);

    void showOwnerDelegateDialog();

    void finishView();
}
