package com.belrazo.binder.service;

import com.belrazo.binder.core.BinderInfo;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReminder;
import com.belrazo.binder.model.entity.BinderSettings;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.MemberObject;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;
import java.util.Map;

/**
 * Per-binder operations and event registration. Most methods report results only through a
 * Callback. getBinder, listMembers, getSettings, isActive, getId, getCurrentBinder and listBinders
 * return their result directly instead.
 */
public interface BinderApi extends BaseApi {
    /**
     * Binder Marker
     */
    public interface BinderMarker {
    }

    /**
     * Listener of BinderApi events
     */
    public interface BinderListener {
        /**
         * Each failure event comes with a numeric code and a message. The load, sync and update
         * stages each have their own success and failure events.
         */
        void onLoadFailed(int code, String message);

        /**
         * Because the argument is a MemberInfo, the enabled flag and sequence arrive together with
         * the member.
         */
        void onMemberChanged(MemberInfo member);

        /**
         * The member and its new sequence are passed as separate arguments rather than wrapped in
         * a MemberInfo.
         */
        void onMemberSequenceChanged(BinderMember me, long sequence);

        /**
         * Member changes arrive in batches. Added, updated and removed members are delivered
         * through separate calls.
         */
        void onMembersUpdated(List<BinderMember> changedMembers);

        void onActiveChanged(boolean active);

        void onDestroyed();

        void onUpdateFailed(int code, String message);

        void onMembersRemoved(List<BinderMember> removedMembers);

        void onLoaded();

        void onSyncFailed(int code, String message);

        void onMembersAdded(List<BinderMember> addedMembers);

        void onUpdated();

        void onDeleted();

        void onSynced();

        /**
         * Change notifications carry lists, so one event can report several messages or documents
         * at once.
         */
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
     * Listener for binder items events.
     */
    public interface ItemsListener {
        /**
         * Items are delivered as lists, so one change can report several items in a single call.
         */
        void onItemsAdded(List<BinderItem> items);

        void onItemsUpdated(List<BinderItem> items);

        void onItemsDeleted(List<BinderItem> items);
    }

    /**
     * Listener for room users events.
     */
    public interface ContentListener {

        /**
         * Only RoomUser changes go through this listener. Binder items use ItemsListener.
         */
        void onUsersAdded(List<RoomUser> items);

        void onUsersUpdated(List<RoomUser> items);

        void onUsersDeleted(List<RoomUser> items);

    }

    /**
     * Plain mutable holder with public fields and no constructor logic. Callers set the fields
     * directly, and any field may be left at its default: false, 0 or null.
     */
    public class MemberInfo {
        public boolean enabled;
        public long sequence;
        public BinderMember member;
    }

    void reset(Callback<Void> paramCallback);

    void setStatus(int paramInt, String paramString1, String paramString2,
                   Callback<Void> paramCallback);

    /**
     * Set the settings for the current user.
     *
     * @param setting The setting properties
     * @param cb      Callback
     */
    void setSettings(Map<String, String> setting, Callback<Void> cb);

    /**
     * Update settings.
     *
     * @param setting The setting properties
     * @param cb      Callback
     */
    void updateSettings(Map<String, String> setting, Callback<Void> cb);

    /**
     * Fetch binder info.
     */
    void fetchInfo(String binderId, Callback<BinderInfo> cb);

    /**
     * Fetch the specified binder.
     *
     * @param binderId binder id
     * @param cb       Callback with the binder object
     */
    void fetchBinder(String binderId, Callback<BinderObject> cb);

    /**
     * Get the specified binder.
     *
     * @param binderId binder id
     */
    BinderEntry getBinder(long binderId);

    /**
     * Fetch the items of this binder.
     *
     * @param cb Callback whose onCompleted will be called with the items
     */
    void fetchItems(Callback<List<BinderItem>> cb);

    /**
     * Fetch the info of the specified binder.
     *
     * @param binder The specified binder
     * @param cb     The callback that invoked after the request returned
     */
    void fetchBinderInfo(BinderObject binder, Callback<BinderInfo> cb);

    /**
     * Fetch the settings of the current user
     *
     * @param cb function which is called after the request is completed. The settings are passed
     *           as function's argument.
     */
    void fetchSettings(Callback<Map<String, Object>> cb);

    /**
     * Update member information
     *
     * @param info The member information that you wish to update
     */
    void updateMemberInfo(MemberObject info, Callback<Void> cb);

    /**
     * Remove the member.
     *
     * @param member The member that you wish to remove.
     */
    void deleteMember(MemberObject member, Callback<Void> cb);

    /**
     * Enable/Disable this binder.
     *
     * @param enabled true means enabling, otherwise, disabling it.
     */
    void setEnabled(boolean enabled);

    /**
     * Clean all inner status
     */
    void cleanup();

    /**
     * Get the ID of binder this instance represents.
     */
    String getId();

    /**
     * No target binder is passed here, unlike addMessageToBinder.
     */
    void addMessage(MessageParent item, final Callback<Void> cb);

    void addMessageToBinder(MessageParent item, BinderObject binder, final Callback<Void> cb);

    /**
     * Yields Member objects, whereas fetchAllMembers, fetchActiveMembers and fetchMemberList yield
     * BinderMember.
     */
    void fetchMembers(Callback<List<Member>> cb);

    /**
     * Fetch all members of this binder.
     *
     * @param callback The callback object.
     */
    void fetchAllMembers(Callback<List<BinderMember>> callback);

    /**
     * Fetch active members and pending members of this binder.
     *
     * @param pending  true means fetching the pending members, otherwise fetching the active
     *                 members.
     * @param callback The callback object.
     */
    void fetchActiveMembers(boolean pending,
                            Callback<List<BinderMember>> callback);

    /**
     * Invitees are given as email strings and share a single message. The target binder is passed
     * explicitly.
     */
    void addMembers(BinderEntry binder, List<String> emails, String message, Callback<Void> cb);

    /**
     * Get the member list of this binder.
     *
     * @param cb      The callback that will be invoked after the request returned. The array of
     *                BinderMember object will be passed to the onCompleted method of the callback.
     */
    void fetchMemberList(Callback<List<BinderMember>> cb);

    /**
     * Get all members of this binder.
     *
     * @return The list of binder members.
     */
    List<BinderMember> listMembers();

    /**
     * Returns MemberInfo rather than BinderMember, so each candidate carries its enabled flag and
     * sequence.
     */
    void fetchMentionTargets(ChatMessage msg, Callback<List<MemberInfo>> cb);

    /**
     * Attachments are addressed by a string id together with a long index.
     */
    void fetchAttachment(String id, long index, Callback<EntityBase> cb);

    /**
     * Returns directly with no callback, in contrast to fetchBinder.
     */
    BinderObject getCurrentBinder();

    /**
     * Get the settings.
     *
     * @return The settings
     */
    BinderSettings getSettings();

    /**
     * Whether this binder is active
     */
    boolean isActive();

    /**
     * The callback carries no value, so it reports only whether the refresh completed.
     */
    void refresh(Callback<Void> callback);

    /**
     * Fetch MessageParent of specified attachment.
     *
     * @param attachment The attachment that you wish to fetch MessageParent.
     * @param callback   The callback that will be called if the request was finished.
     */
    void fetchAttachmentParent(EntityBase attachment, Callback<MessageParent> callback);

    /**
     * Delete this binder.
     *
     * @param id       The ID of the binder.
     * @param callback The customized Callback that will be called if the request was finished
     *                 successfully or not.
     */
    void deleteBinder(String id, Callback<Void> callback);

    /**
     * Set a custom property of Binder object.
     *
     * @param key   A key name for the Object
     * @param value String to be stored in the Binder object
     * @param cb    The Callback to be called with the result
     */
    void setProperty(String key, String value, Callback<Void> cb);

    /**
     * The callback carries no value, so it reports only whether creation succeeded, not the new
     * binder.
     */
    void createBinder(List<String> users, List<String> names, List<String> tags,
                      List<String> attachmentIds, List<Map<String, Object>> mxpages, int foldersize,
                      String binderType, boolean postingPrivately, boolean notify, boolean addMe,
                      Callback<Void> cb);

    /**
     * send invitation.
     *
     * @param callback called after the operation is completed.
     */
    void invite(InviteesVO vo, int role, String note, boolean emailOnly, Callback<Void> callback);

    /**
     * Takes the same inputs as invite plus wizardSignature. Here role is an int, while
     * updateMemberRole takes it as a string.
     */
    void inviteMembers(InviteesVO vo, int role, String note, boolean wizardSignature, boolean emailOnly, final Callback<Void> cb);

    /**
     * Sign the Signature file owned by a member.
     *
     * @param member    The member that has specified file for signature.
     * @param reloadPDF true means the client must force to reload the pdf file.
     * @param authCode  The authorization code.
     * @param callback  called after the operation is completed.
     */
    void requestSignature(final MemberObject member, boolean reloadPDF, String authCode,
                             final Callback<SignatureFile> callback);

    /**
     * Changes the role of the specified member.
     *
     * @param ti       The target member.
     * @param role     The new role to be assigned
     * @param callback called after the operation is completed.
     */
    void updateMemberRole(MemberObject ti, String role, Callback<Void> callback);

    /**
     * Update the member role.
     *
     * @param role     The new role to be assigned
     * @param callback called after the operation is completed.
     */
    void setMemberRole(BinderMember member, int role, final Callback<Void> callback);

    /**
     * Update member information.
     *
     * @param ti       The target member.
     * @param callback called after the operation is completed.
     */
    void updateMember(MemberObject ti, Callback<Void> callback);

    /**
     * Remove the member.
     *
     * @param callback The callback that will be invoked after the request returned.
     */
    void removeMember(BinderMember member, final Callback<Void> callback);


    /**
     * Leave this binder.
     *
     * @param binderId The ID of binder you wish to leave
     * @param cb       The callback that will be invoked after the request returned.
     */
    void leaveBinder(String binderId, Callback<Void> cb);

    /**
     * Register listener for binder change events.
     *
     * @param l listener
     */
    void addListener(BinderListener l);

    /**
     * Register listener for binder change events.
     *
     * @param l listener
     * @param m binder marker
     */
    void addMarkedListener(BinderListener l, BinderMarker m);

    /**
     * Register listener for binder items events.
     *
     * @param l listener
     */
    void addItemsListener(ItemsListener l);

    /**
     * Registers a BinderCallback for one given binder entry, not for the binder this instance
     * represents.
     */
    void addCallback(BinderEntry binder, BinderCallback cb);

    /**
     * The containing entry, the binder object to add and the folder are passed as separate
     * arguments.
     */
    void addItem(BinderEntry binder, BinderObject newBinder, BinderFolder folder, Callback<Void> cb);

    /**
     * Returns synchronously. Use getBinder to look up a single entry by its numeric id.
     */
    List<BinderEntry> listBinders();

    /**
     * Operations on the binder's items, notes and contacts. Each reports its outcome through the
     * given Callback or listener.
     */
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
