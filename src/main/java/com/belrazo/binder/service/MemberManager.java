package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Document;

import java.util.List;

public interface MemberManager extends BaseApi {
    /**
     * Member changes arrive as Document lists and file changes as BinderObject.Step lists, each
     * through its own callback.
     */
    interface MemberListener {
        void onMembersAdded(List<Document> added);
        void onMembersUpdated(List<Document> updated);
        void onMembersRemoved(List<Document> removed);
        void onFilesAdded(List<BinderObject.Step> added);
        void onFilesUpdated(List<BinderObject.Step> updated);
        void onFilesRemoved(List<BinderObject.Step> removed);
    }

    /**
     * Changes for this binder go to the listener until unsubscribe or cleanup.
     */
    void subscribe(BinderObject binder, MemberListener listener);
    void fetchMembers(Callback<List<Document>> callback);
    void cleanup();
    void unsubscribe();
}
