/*
 * Declares the operations on one flow, which is a to-do of a binder. init binds the flow and four
 * listeners, and connect and loadFlow start following changes. The load calls fetch comments,
 * references and files, and the remaining calls change the to-do, its comments and its
 * attachments. The result of each call arrives on its Callback, while ongoing changes arrive on
 * the listeners; cleanup ends the following and drops the listeners.
 */
package com.belrazo.binder.data.interactor;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.FlowAttachment;
import com.belrazo.binder.model.entity.FlowFile;
import com.belrazo.binder.model.entity.FlowItem;
import com.belrazo.binder.model.entity.MessageParent;

import java.util.List;

/**
 * One flow (a to-do of a binder): its state, activity (comments), attached files and references.
 */
public interface FlowInteractor extends Interactor {

    /**
     * Hears the flow's own state. In FlowInteractorImpl, onFlowTodoUpdated fires when the to-do
     * list first arrives and whenever this to-do changes. The error, notice and warning calls each
     * carry a code and a message.
     */
    interface FlowListener {
        void openFlowPage();

        void onFlowReset();

        void onFlowCleared();

        void onFlowDetached();

        void onFlowPending();

        void onFlowSynced();

        void onFlowTodoUpdated();

        void onFlowError(int errorCode, String errorMessage);

        void onFlowNotice(int errorCode, String errorMessage);

        void onFlowWarning(int errorCode, String errorMessage);

        void onFlowAttachmentsAdded(List<FlowAttachment> attachments);

        void onFlowAttachmentsUpdated(List<FlowAttachment> attachments);

        void onFlowAttachmentsRemoved(List<FlowAttachment> attachments);
    }

    /**
     * Comments of the flow. FlowInteractorImpl passes the full list from loadActivities to
     * onActivitiesLoaded.
     */
    interface ActivityListener {
        void onActivitiesLoaded(List<ChatMessage> activities);

        void onMoreActivitiesLoaded(List<ChatMessage> activities);

        void onActivitiesRefreshed(List<ChatMessage> activities);
    }

    /**
     * Files named by the flow's references. loadFlowFiles reports through onFlowFilesUpdated, and
     * only when it found a file.
     */
    interface FlowFileListener {
        void onFlowFilesChanged(List<FlowFile> changes);

        void onFlowFilesUpdated(List<FlowFile> flowFiles);

        void onFlowFilesRemoved(List<FlowFile> flowFiles);
    }

    /**
     * References that attach binder files to the flow. loadReferences reports through
     * onFlowItemsAdded, and the subscription started by connect reports through
     * onFlowReferencesChanged.
     */
    interface FlowReferenceListener {
        void onFlowItemsAdded(List<FlowItem> flowItems);

        void onFlowItemsUpdated(List<FlowItem> flowItems);

        void onFlowReferencesChanged(List<FlowItem> changes);
    }

    /**
     * Must run before any other call, because the flow's source binder id and its id key every
     * request.
     */
    void init(MessageParent flow, FlowListener flowListener, ActivityListener activityListener,
              FlowFileListener fileListener, FlowReferenceListener referenceListener);

    /** Checks the flow exists and follows its changes. */
    void connect(Callback<Void> callback);

    void loadFlow(Callback<Void> callback);

    void loadActivities(Callback<List<ChatMessage>> callback);

    void loadReferences(Callback<List<FlowItem>> callback);

    void loadFlowFiles(FlowItem reference, Callback<List<FlowFile>> callback);

    /** Makes the flow (create) or fetches it, by its name. */
    void requestFlow(boolean create, String name, List<String> permissions, Callback<Void> callback);

    /**
     * The paths are local files; they are uploaded and attached only after the to-do update
     * succeeds.
     */
    void updateFlow(String name, List<String> paths, String description, String assigneeId, Callback<Void> callback);

    void setFlagged(String name, String paths, String description, boolean flagged, Callback<Void> callback);

    void setCompleted(boolean completed, Callback<Void> callback);

    void setBookmarked(boolean bookmarked, Callback<Void> callback);

    void setDueTime(long time, Callback<Void> callback);

    void setRemindTime(long time, Callback<Void> callback);

    /**
     * In FlowInteractorImpl a null assignee sends an empty user id.
     */
    void assign(BaseMember assignee, Callback<Void> callback);

    void sendComment(BinderItem file, String text, String originalText, List<String> mentionedUserIds,
                     Callback<Void> callback);

    void deleteMessage(BinderItem message, Callback<Void> callback);

    /**
     * File ids and attachment ids go together into one reference request.
     */
    void createReferences(List<BinderFile> files, List<Attachment> attachments, Callback<Void> callback);

    void deleteAttachment(FlowAttachment attachment, Callback<Void> callback);

    void uploadResourceFile(BinderFolder folder, String path, String name, Callback<Document> callback);

    void cleanup();
}
