package com.belrazo.sdk.chat.impl;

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
    private EventListener<List<ChangedChatMemberInfo>> onMembersChangedEventListener;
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
}
