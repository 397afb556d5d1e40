/*
 * Declares comments on the to-dos of one binder. init binds the binder and a listener that hears
 * comments created, updated and deleted, in batches. The send, edit, update and delete calls each
 * report through their own Callback, and cleanup ends the listening.
 */
package com.belrazo.binder.data.interactor;

import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * Comments on the items (to-dos) of one binder.
 */
public interface CommentInteractor extends Interactor {

    /**
     * The implementation calls each method only with a non-empty list, built from one change
     * notification.
     */
    interface CommentListener {
        void onActivitiesCreated(List<ChatMessage> activities);

        void onActivitiesUpdated(List<ChatMessage> activities);

        void onActivitiesDeleted(List<ChatMessage> activities);
    }

    void init(UserBinder binder, CommentListener listener);

    /** The comment of that id, as the store has it. */
    ChatMessage fetchItem(String commentId);

    void sendComment(String text, String originalText, List<String> mentionedUserIds, EntityBase item,
                     Callback<Void> callback);

    void editComment(ChatMessage comment, String text, long objectId, String addition, EntityBase item,
                     Callback<Void> callback);

    void updateComment(ChatMessage comment, String text, String originalText, List<String> mentionedUserIds,
                       Callback<Void> callback);

    void deleteComment(BinderItem comment, Callback<Void> callback);

    void cleanup();
}
