/*
 * Callbacks that ConversationPresenter makes on the conversation screen: header text and counts,
 * progress and errors, call and meet state, and the display of single items, messages, to-dos and
 * attachments. ConversationScreen implements each one by updating its header views or by opening
 * another screen.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.base.mvp.BaseView;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.binder.ui.vo.BaseVo;

import java.util.ArrayList;

/**
 * The binder (conversation) screen as ConversationPresenter drives it.
 */
public interface ConversationView extends BaseView {

    void showProgress();

    void hideProgress();

    /**
     * errorCode is the number ConversationScreen puts into its warning.
     */
    void showError(int errorCode, String message);

    void setTitle(String title);

    void setSubtitle(String subtitle, long time);

    void showBinderName(String name);

    void setMemberCount(int count);

    void setMeetEnabled(boolean enabled);

    void setCallButtonVisible(boolean visible);

    void setBinderOptionsShown(boolean shown);

    void setEditable(boolean editable);

    void updateMenu();

    void updateItems();

    void refreshBinder();

    void refreshContent();

    void addItem(BinderItem item);

    void showItem(BinderFile item);

    void showMessage(ChatMessage message);

    void showParent(MessageParent parent);

    void showToDo(ToDo todo);

    void showAttachment(Attachment attachment);

    /**
     * items may be null, which ConversationScreen ignores.
     */
    void showMemberItems(ArrayList<BaseVo> items);

    void showInviteError(int errorCode, String message);

    void showOwnerCapable();

    void showOwnerNotCapable();

    void showSizeWarning();

    void dismissUploadProgress();

    void showCallLoading();

    void showMeetLoading();

    void showCallError();

    void showPeerCall(BinderMember peer);

    void openMeet(String meetUrl);

    void updateCallStarted();

    void updateCallEnded();
}
