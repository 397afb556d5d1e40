/*
 * Holds the settings of a single conversation: it answers what the user may do with it, and it
 * renames it, sets its notification level, removes members, leaves it or deletes it. A view is
 * attached to receive its updates.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;

/**
 * Settings of one conversation: its members, name, notification level, leaving and deleting.
 */
public interface ConversationPresenter {

    void setBinder(Binder3 binder);

    void attachView(ConversationView view);

    void detachView();

    void cleanup();

    boolean isMyselfModerator();

    boolean canAddMembers();

    boolean shouldShowDetails();

    /**
     * ConversationOptions learns this through setSettingsVisible rather than by calling it.
     */
    boolean canManageMembers();

    boolean canEditBinder();

    boolean canShowTodo();

    /**
     * ConversationOptions uses this value as the preselected position in its notification-level
     * list and passes the tapped position back to setNotificationLevel.
     */
    int getNotificationLevel();

    void setNotificationLevel(int level);

    boolean isGroup();

    boolean isPersonalBinder();

    boolean isLocked();

    boolean isArchived();

    boolean isActiveGroupCallable();

    String getEmail();

    String getTitle();

    void setVisible(boolean visible);

    void rename(String name);

    void resendInvite();

    void removeMember(BinderMember member);

    void leaveConversation();

    void deleteBoard();
}
