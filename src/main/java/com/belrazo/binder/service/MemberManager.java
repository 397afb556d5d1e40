package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.Document;

import java.util.List;

public interface MemberManager extends BaseApi {
    /**
     * Member changes arrive as Document lists and file changes as BinderFlow.Step lists, each
     * through its own callback.
     */
    interface MemberListener {
        void onMembersAdded(List<Document> added);
        void onMembersUpdated(List<Document> updated);
        void onMembersRemoved(List<Document> removed);
        void onFilesAdded(List<BinderFlow.Step> added);
        void onFilesUpdated(List<BinderFlow.Step> updated);
        void onFilesRemoved(List<BinderFlow.Step> removed);
    }

    /**
     * Changes for this binder go to the listener until unsubscribe or cleanup.
     */
    void subscribe(BinderFlow binder, MemberListener listener);
    void fetchMembers(Callback<List<Document>> callback);
    void cleanup();
    void unsubscribe();
}
