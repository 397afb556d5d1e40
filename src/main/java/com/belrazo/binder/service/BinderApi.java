package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReminder;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Document;

import java.util.List;

/**
 * Operations on one binder. Every call returns void and reports its outcome through the given
 * Callback or listener.
 */
public interface BinderApi extends BaseApi {
    void rename(String name, Callback<Void> callback);
    void setFlagById(long id, boolean flag, Callback<Void> callback);
    void updateValue(String value, Callback<Void> callback);
    void setNameFlag(String name, boolean flag, Callback<Void> callback);
    void removeById(long id, Callback<Void> callback);
    void addItems(List<BinderEntity> attachments, Callback<Void> callback);
    void restoreById(long id, Callback<Void> callback);
    void addMember(BinderItem binderItem, Callback<Void> callback);
    void shareWithMember(BinderItem binderItem, String str, List<String> list, Callback<Void> callback);
    void addNote(Document document, Callback<Void> callback);
    void listNotes(Callback<List<Document>> callback);
    void setVisible(boolean visible, Callback<Void> callback);
    void setEnabled(boolean enabled, Callback<Void> callback);
    void addChat(BaseMember baseMember, Callback<Void> callback);
    void listContacts(Callback<List<ChatMessage>> callback);
    void setChatFlag(BaseMember baseMember, boolean flag, Callback<Void> callback);
    void addPage(BinderPage page, Callback<Void> callback);
    void refresh(Callback<Void> callback);
    void cleanup();

    /**
     * The binder listener
     *
     */

    interface BinderListener {
        /**
         * Change notifications carry lists, so one event can report several messages or documents
         * at once.
         */
        void onLoaded();
        void onCleared();
        void onCompleted();
        void onContactsAdded(List<ChatMessage> messages);
        void onContactsRemoved(List<ChatMessage> messages);
        void onNotesAdded(List<Document> docs);
        void onNotesRemoved(List<Document> docs);
        void onContactsChanged(List<ChatMessage> messages);
        void onNotesChanged(List<Document> docs);
    }

    /**
     * Unlike the other calls, this one reports through a BinderListener rather than a Callback.
     */
    void addReminder(BinderReminder reminder, BinderListener listener);

    /**
     * Delivers the created BinderItem through the callback. The other mutating calls complete with
     * Void.
     */
    void createItem(String name, List<String> url, String aging, long size, Callback<BinderItem> callback);
}
