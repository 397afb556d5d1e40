package com.belrazo.binder.data.interactor;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.FlowBinder;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.service.MemberInfo;

import java.util.List;
import java.util.Map;

/**
 * One binder of the user, its members and settings, and the user's binders that hold flows.
 */
public interface BinderInteractor extends Interactor {

    enum BinderState {
        LOADING,
        UP_TO_DATE,
        FAILED
    }

    interface BinderListener {
        /** The binder is loaded: its flow can be set up. */
        void onFlowRefreshed(boolean status);

        void onBinderUpToDate();

        void onBinderStateChanged(BinderState state);

        void onBinderMembersAdded(List<BinderMember> members);

        void onBinderMembersUpdated(List<BinderMember> members);

        void onBinderMembersRemoved(List<BinderMember> members);

        void onBinderMemberUpdated(BinderMember member, long time);

        void onBinderFlowUpdated();
    }

    void addListener(BinderListener listener);

    /** Loads the binder of that id; the listeners hear it loaded, then up to date. */
    void fetchBinderEntity(String binderId, Callback<Void> callback);

    void fetchBinderMembers(Callback<List<BinderMember>> callback);

    void fetchMemberInfos(Callback<List<MemberInfo>> callback);

    void fetchSettings(Callback<Map<String, Object>> callback);

    void fetchFlowBinders(Callback<List<FlowBinder>> callback);

    /** The binder a flow binder stands for, as the parent of its flows. */
    void loadBinder(FlowBinder binder, Callback<MessageParent> callback);

    void cleanup();
}
