/*
 * Declares what a flow screen's presenter can tell it: which flow to show, when to refresh or
 * reset its parts, the flow's activities, members, attachments and upload results, and errors.
 * Every call returns nothing, so data moves only from presenter to screen.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.framework.mvp.BaseView;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.FlowItem;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.service.MemberInfo;

import java.util.List;

/**
 * A flow (to-do) screen as BinderFlowPresenter drives it.
 */
public interface BinderFlowView extends BaseView {

    void showFlow(MessageParent flow);

    void showFlowPage();

    void setFlowEnabled(boolean enabled);

    void onFlowInfoLoaded();

    void refreshFlowView();

    void refreshFlowItems();

    void refreshBinderView();

    void resetFlowView();

    /**
     * The four activity calls each take a list of chat messages, so a whole batch can be set,
     * added, updated or removed in one call.
     */
    void setActivities(List<ChatMessage> activities);

    void addActivities(List<ChatMessage> activities);

    void updateActivities(List<ChatMessage> activities);

    void removeActivities(List<ChatMessage> activities);

    void showMembers(List<BinderMember> members);

    void showMemberInfo(List<MemberInfo> infos);

    void onFileCreated(BinderFile file);

    /** The flow's attachments: its references, each naming a binder file (its "file_id"). */
    void showAttachments(List<FlowItem> references);

    void onUploadFinished();

    void showFileSizeWarning();

    void showError(int errorCode, String message);
}
