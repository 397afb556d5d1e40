package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderMember;

import java.util.List;

/**
 * The screen around a conversation that invites its members.
 */
public interface ConversationController {
    void inviteMembers(List<BinderMember> members);
}
