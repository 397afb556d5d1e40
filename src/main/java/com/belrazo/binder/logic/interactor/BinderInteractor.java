package com.belrazo.binder.logic.interactor;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BaseApi;

import java.util.List;

/**
 * One conversation the user is in: attaching loads it, its listeners hear what happens to it.
 */
public interface BinderInteractor {

    interface BinderListener {
        void onLoadError(int errorCode, String errorMessage);

        void onSyncError(int errorCode, String errorMessage);

        void onMembersAdded(List<BinderMember> members);

        void onMembersRemoved(List<BinderMember> members);

        void onMembersChanged(List<BinderMember> members);

        void onMemberUpdated(MemberInfo info);

        void onMemberSequence(BinderMember member, long binderSequence);

        void onConnected();

        void onDisconnected();

        void onBinderUpdate();

        void onBinderRefresh();

        void onBinderClosed(int errorCode, String errorMessage);
    }

    /** A member's state as the binder reports it. */
    class MemberInfo {
    }

    void addListener(BinderListener listener);

    void attachBinder(UserBinder binder, BaseApi.Callback<Void> callback);

    void loadMembers(BaseApi.Callback<List<BinderMember>> callback);

    void cleanup();
}
