/*
 * Declares the contract of one loaded binder and the events it reports. Of the listener's methods
 * the last five have empty defaults, so an implementer has to supply only the first fourteen.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;

import java.util.List;
import java.util.Map;

/**
 * One loaded binder: its settings, members and invitations. Events of the binder reach the
 * listener set with setBinderListener.
 */
public interface BinderApi3 extends BaseApi {

    interface BinderListener {
        /**
         * BinderControllerImpl passes true here when the first load succeeds, right before
         * onBinderUpToDate.
         */
        void onBinderLoaded(boolean success);

        void onBinderUpToDate();

        void onBinderReset();

        /**
         * On a failed load BinderControllerImpl calls this and then onLoadError with the same code
         * and message.
         */
        void onBinderLoadFailed(int resCode, String message);

        void onBinderDeleted();

        void onBinderDeleteFailed(int resCode, String message);

        void onBinderUpdated();

        /**
         * BinderControllerImpl calls this and onMembersRemoved only with non-empty lists, found by
         * comparing member ids before and after a push.
         */
        void onMembersAdded(List<BinderMember> list);

        void onMembersRemoved(List<BinderMember> list);

        void onMembersRemoveFailed(int resCode, String message);

        void onMemberInfoChanged(MemberInfo info);

        void onMembersChanged(List<BinderMember> list);

        void onMemberSequenceChanged(BinderMember member, long sequence);

        void onBinderSynced();

        default void onLoadError(int resCode, String message) {
        }

        default void onContentUpdated() {
        }

        default void onThumbnailUpdated() {
        }

        default void onUpToDateFailed(int resCode, String message) {
        }

        /**
         * BinderControllerImpl's cleanup calls this just before it drops the listener.
         */
        default void onStop() {
        }
    }

    /**
     * A member's state as the binder reports it.
     */
    class MemberInfo {
    }

    /**
     * One listener at a time; in BinderControllerImpl a new call replaces the old one.
     */
    void setBinderListener(BinderListener listener);

    void fetchBinder(Binder3 binder, Callback<Void> callback);

    Binder2 getSettings();

    void reset(Callback<Void> callback);

    /**
     * BinderControllerImpl sends pending as a request parameter; fetchAllMembers sends none.
     */
    void fetchMembers(boolean pending, Callback<List<BinderMember>> callback);

    void fetchAllMembers(Callback<List<BinderMember>> callback);

    void renameBinder(String name, Callback<Void> callback);

    void removeMember(BinderMember member, Callback<Void> callback);

    void fetchSettings(Callback<Map<String, Object>> callback);

    void updateProperties(Map<String, String> properties, Callback<Void> callback);

    /**
     * BinderControllerImpl sends every argument as given, nulls included.
     */
    void inviteMembers(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> phoneNumbers,
                       List<Map<String, Object>> orgUsers, int role, String note, boolean notify,
                       boolean wizardSignature, boolean addToContacts, Callback<Void> callback);

    void cleanup();
}
