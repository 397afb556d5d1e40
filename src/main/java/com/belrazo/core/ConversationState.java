package com.belrazo.core;

import com.belrazo.binder.c.m.FeatureFlags;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.mepwl.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the logged-in user may do with conversations and meets, as this build's bool resources
 * set it; listeners hear when it changes.
 */
public class ConversationState {

    public interface ConversationListener {
        void onChanged();
    }

    private final List<ConversationListener> binderListeners = new CopyOnWriteArrayList<>();
    private final List<ConversationListener> groupListeners = new CopyOnWriteArrayList<>();

    public void addBinderListener(ConversationListener listener) {
        binderListeners.add(listener);
    }

    public void removeBinderListener(ConversationListener listener) {
        binderListeners.remove(listener);
    }

    public void addGroupListener(ConversationListener listener) {
        groupListeners.add(listener);
    }

    public void removeGroupListener(ConversationListener listener) {
        groupListeners.remove(listener);
    }

    /** Meets are on for the user: the landing shows its meetings tab. */
    public boolean isGroupNotified() {
        return isEnabled(R.bool.enable_meet);
    }

    /** The user may start new conversations. */
    public boolean isBinderPrivate() {
        return isEnabled(R.bool.enable_create_chat);
    }

    /** The user may invite new clients. */
    public boolean isBinderLocked() {
        return isEnabled(R.bool.enable_invite_client);
    }

    /** The user may start a voice meet now. */
    public boolean isGroupTrashed() {
        return isEnabled(R.bool.enable_instant_meet);
    }

    /** The user may start a video meet now. */
    public boolean isGroupArchived() {
        return isEnabled(R.bool.enable_video_meet);
    }

    /** The user may schedule meets. */
    public boolean isGroupMember() {
        return isEnabled(R.bool.enable_schedule_meet);
    }

    /** The user may call members of a group (the org) directly. */
    public boolean isGroupOwned() {
        return isEnabled(R.bool.enable_direct_call);
    }

    /** The org the user's new meets belong to. */
    public String getOrgId() {
        return ProfileInteractorImpl.getInstance().getCurrentUser().getOrgId();
    }

    /** The user may share conversations: add and remove their members. */
    public boolean canShareBinder() {
        return isEnabled(R.bool.enable_share_binder);
    }

    /** Conversations show their to-do list. */
    public boolean isGroupHidden() {
        return isEnabled(R.bool.enable_binder_todo);
    }

    /** The user may call all members of a group conversation at once. */
    public boolean isGroupLocked() {
        return isEnabled(R.bool.enable_group_call);
    }

    private static boolean isEnabled(int boolResId) {
        return FeatureFlags.getInstance().isEnabled(boolResId);
    }

    /** The user may chat in conversations (the input shows). */
    public boolean isChatEnabled() {
        return isEnabled(R.bool.enable_chat_input);
    }

    /** The user may send voice messages. */
    public boolean isVoiceEnabled() {
        return isEnabled(R.bool.enable_voice_message);
    }

    /** Conversations show the banner above their input. */
    public boolean isBannerEnabled() {
        return isEnabled(R.bool.enable_chat_banner);
    }

    public boolean isBannerRequired() {
        return false;
    }
}
