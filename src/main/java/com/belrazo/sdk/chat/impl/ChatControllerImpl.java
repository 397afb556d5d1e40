/*
 * Holds the host app's hooks for one chat screen: action and event listeners for files, members,
 * meets, two-factor checks, avatars and missed calls, plus a message filter and a ChatConfig.
 * Every member is a plain field with a getter and setter. Nothing here calls a listener; it only
 * stores what the host sets, for the chat code to read. Each field starts null, and setting one
 * again replaces the previous value, so only one listener of each kind is held.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

import java.util.List;

/**
 * The host app's hooks into one chat screen: each listener set here replaces the SDK's own
 * handling of that action or event.
 */
public class ChatControllerImpl {

    private ActionListener<BinderFolder> moreFilesActionListener;
    /**
     * Hears a list, so a single event can report several members joining, changing or leaving at
     * once.
     */
    private EventListener<List<ChangedChatMemberInfo>> onMembersChangedEventListener;
    /**
     * Gets the binder's sequence and the local file paths together in one UploadFilesData.
     */
    private EventListener<UploadFilesData> uploadFilesDataEventListener;

    public ActionListener<BinderFolder> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    public void setMoreFilesActionListener(ActionListener<BinderFolder> listener) {
        this.moreFilesActionListener = listener;
    }

    public EventListener<List<ChangedChatMemberInfo>> getOnMembersChangedEventListener() {
        return onMembersChangedEventListener;
    }

    public void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> listener) {
        this.onMembersChangedEventListener = listener;
    }

    public EventListener<UploadFilesData> getUploadFilesDataEventListener() {
        return uploadFilesDataEventListener;
    }

    public void setUploadFilesDataEventListener(EventListener<UploadFilesData> listener) {
        this.uploadFilesDataEventListener = listener;
    }

    /** Changes the text of a message before the chat sends it. */
    public interface ChatMessageFilter {
        String filter(String content);
    }

    /**
     * No config is created here, so this stays null until the host sets one.
     */
    private ChatConfig chatConfig;

    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    public void setChatConfig(ChatConfig value) {
        chatConfig = value;
    }

    /**
     * The listener receives an ApiCallback<Boolean>, so the host answers the two-factor check
     * asynchronously through that callback rather than by returning a value.
     */
    private ActionListener<ApiCallback<Boolean>> twoFactorActionListener;

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFactorActionListener;
    }

    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> value) {
        twoFactorActionListener = value;
    }

    /**
     * Typed Void because the action carries no data, only the fact that it happened.
     */
    private ActionListener<Void> addFilesActionListener;

    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    public void setAddFilesActionListener(ActionListener<Void> value) {
        addFilesActionListener = value;
    }

    private ChatMessageFilter chatMessageFilter;

    public ChatMessageFilter getChatMessageFilter() {
        return chatMessageFilter;
    }

    public void setChatMessageFilter(ChatMessageFilter value) {
        chatMessageFilter = value;
    }

    /**
     * The event carries the ChatImpl, from which the chat's binder id can be read.
     */
    private EventListener<ChatImpl> copyFileEventListener;

    public EventListener<ChatImpl> getCopyFileEventListener() {
        return copyFileEventListener;
    }

    public void setCopyFileEventListener(EventListener<ChatImpl> value) {
        copyFileEventListener = value;
    }

    /**
     * Editing and joining a meet share the MeetImpl type but are held in separate fields, so the
     * host can replace one without the other.
     */
    private ActionListener<MeetImpl> editMeetActionListener;

    public ActionListener<MeetImpl> getEditMeetActionListener() {
        return editMeetActionListener;
    }

    public void setEditMeetActionListener(ActionListener<MeetImpl> value) {
        editMeetActionListener = value;
    }

    private ActionListener<MeetImpl> joinMeetActionListener;

    public ActionListener<MeetImpl> getJoinMeetActionListener() {
        return joinMeetActionListener;
    }

    public void setJoinMeetActionListener(ActionListener<MeetImpl> value) {
        joinMeetActionListener = value;
    }

    /**
     * A long click on a member avatar and a missed-call click each pass the UserImpl concerned,
     * each through its own field.
     */
    private ActionListener<UserImpl> memberAvatarLongClickedActionListener;

    public ActionListener<UserImpl> getMemberAvatarLongClickedActionListener() {
        return memberAvatarLongClickedActionListener;
    }

    public void setMemberAvatarLongClickedActionListener(ActionListener<UserImpl> value) {
        memberAvatarLongClickedActionListener = value;
    }

    private ActionListener<UserImpl> onMissedCallClickedListener;

    public ActionListener<UserImpl> getOnMissedCallClickedListener() {
        return onMissedCallClickedListener;
    }

    public void setOnMissedCallClickedListener(ActionListener<UserImpl> value) {
        onMissedCallClickedListener = value;
    }
}
