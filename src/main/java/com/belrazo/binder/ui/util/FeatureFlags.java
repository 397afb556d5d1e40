package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * What a binder allows, as its properties and members say.
 */
public class FeatureFlags {

    /** The binder has members invited from outside, shown beside its own members. */
    public static boolean hasSharedMembers(Binder2 binder) {
        return binder != null && !binder.getInviteeMembers().isEmpty();
    }

    /** A binder of the older kind, whose owner counts as an ordinary member. */
    public static boolean isLegacyBinder(Binder3 binder) {
        return binder.getBooleanProperty("is_legacy");
    }

    /** The binder's settings can't be changed by its members. */
    public static boolean isEditBlocked(Binder3 binder) {
        return binder.isRestricted();
    }

    /** The binder's owner among its members; null when none is known. */
    public static BinderMember getOwnerMember(Binder2 binder) {
        for (BinderMember member : binder.getMembers()) {
            if (member.isOwner()) {
                return member;
            }
        }
        return null;
    }

    /** The loaded binder's name. */
    public static String getBinderTitle(Binder2 binder) {
        return binder.getStringProperty("name");
    }

    /** The name the user's list gives the binder, before it is loaded. */
    public static String getDefaultTitle(Binder3 binder) {
        return binder.getName();
    }

    /** The user's permission on the binder: 10 owner, 20 editor, others lower. */
    public static int getPermissionLevel(Binder3 binder) {
        return binder.getIntProperty("permission_level");
    }

    /** Removing the owner hands the binder to another member. */
    public static boolean isOwnerChangeable(Binder2 binder) {
        return binder.getBooleanProperty("is_owner_changeable");
    }

    /** Calls from a group binder need it to allow meets. */
    public static boolean isCallAllowed(BinderObject binder) {
        return binder != null && !binder.getBooleanProperty("is_meet_disabled");
    }

    /** A binder the org manages (e.g. a service request): its members start no meets from it. */
    public static boolean isManagedBinder(UserBinder binder) {
        return binder != null && binder.getBooleanProperty("is_managed");
    }

    /** A binder whose members other than the owner are all guests. */
    public static boolean isGuestOnly(BinderObject binder) {
        return binder != null && binder.getBooleanProperty("is_guest_only");
    }

    /** Whether the current user owns the binder. */
    public static boolean isOwner(BinderObject binder) {
        return binder != null && binder.getBooleanProperty("is_owner");
    }

    /** The binder's title: its name. */
    public static String getBinderTitle(BinderObject binder) {
        return binder == null ? null : binder.getStringProperty("name");
    }

    /** The other member of a 1:1 binder, or null. */
    public static BinderMember getPeerMember(UserBinder binder) {
        if (binder == null) {
            return null;
        }
        BinderObject object = new BinderObject();
        object.setBinderId(binder.getId());
        for (BinderMember member : object.getMembers(false)) {
            return member;
        }
        return null;
    }

    /** A binder whose flows (to-dos with their activity) are shown. */
    public static boolean isFlowEnabled(UserBinder binder) {
        return binder != null && binder.getBinderInfo().getBooleanProperty("is_flow_enabled");
    }

    /** Two list entries of the same binder. */
    public static boolean isSameBinder(UserBinder a, UserBinder b) {
        return a.getId() != null && a.getId().equals(b.getId());
    }

    /** A binder connected to a social network (LINE, WeChat, WhatsApp). */
    public static boolean isSocialBinder(Binder3 binder) {
        return binder != null && binder.getSocialType() != 0;
    }

    /** The client a social binder connects with, a member item of the binder; null if none. */
    public static BaseMember getClient(Binder3 binder) {
        String clientId = binder == null ? null : binder.getStringProperty("client_user_id");
        if (clientId == null) {
            return null;
        }
        BinderMember client = new BinderMember();
        client.setObjectId(binder.getBinderId());
        client.setId(clientId);
        return client;
    }

    /** The time binders are ordered by: the meet's start, else when the binder was made. */
    public static long getSortTime(Binder3 binder) {
        long start = getStartTime(binder);
        return start != 0 ? start : binder.getLongProperty("created_time");
    }

    /** The agent a live-connect binder is connected to: its member other than the user, or null. */
    public static BinderMember getConnectedMember(Binder3 binder) {
        for (BinderMember member : binder.getBinderObject().getMembers(false)) {
            return member;
        }
        return null;
    }

    /** Whether the invitees are exactly the members (by user id), in any order. */
    public static boolean hasSameMembers(java.util.List<BinderMember> members, java.util.List<com.belrazo.binder.ui.vo.ContactInfo> invitees) {
        java.util.Set<String> memberIds = new java.util.HashSet<>();
        for (BinderMember member : members) {
            memberIds.add(member.getUserId());
        }
        java.util.Set<String> inviteeIds = new java.util.HashSet<>();
        if (invitees != null) {
            for (com.belrazo.binder.ui.vo.ContactInfo invitee : invitees) {
                if (invitee.getEntity() instanceof BaseMember) {
                    inviteeIds.add(((BaseMember) invitee.getEntity()).getUserId());
                } else {
                    return false;
                }
            }
        }
        return memberIds.equals(inviteeIds);
    }

    /** A meet can be scheduled in the binder when every invitee is one of its members. */
    public static boolean isSchedulable(java.util.List<BinderMember> members, java.util.List<com.belrazo.binder.ui.vo.ContactInfo> invitees) {
        if (members == null || invitees == null) {
            return false;
        }
        java.util.Set<String> memberIds = new java.util.HashSet<>();
        for (BinderMember member : members) {
            memberIds.add(member.getUserId());
        }
        for (com.belrazo.binder.ui.vo.ContactInfo invitee : invitees) {
            if (!(invitee.getEntity() instanceof BaseMember)
                    || !memberIds.contains(((BaseMember) invitee.getEntity()).getUserId())) {
                return false;
            }
        }
        return true;
    }

    /** When the meet is scheduled to start (its start_time). */
    public static long getRawStartTime(Binder3 meet) {
        return meet.getLongProperty("start_time");
    }

    /** When the meet is scheduled to end (its end_time). */
    public static long getRawEndTime(Binder3 meet) {
        return meet.getLongProperty("end_time");
    }

    /** When the meet started, or else when it is scheduled to. */
    public static long getStartTime(Binder3 meet) {
        long started = meet.getLongProperty("started_time");
        return started != 0 ? started : getRawStartTime(meet);
    }

    /** When the meet ended, or else when it is scheduled to. */
    public static long getEndTime(Binder3 meet) {
        long ended = meet.getLongProperty("ended_time");
        return ended != 0 ? ended : getRawEndTime(meet);
    }

    public static long getStartTimeMillis(Binder3 meet) {
        return getStartTime(meet);
    }

    /** Started and not ended. */
    public static boolean isRunning(Binder3 meet) {
        return meet.isStarted() && !meet.isEnded();
    }

    /** A running meet can be joined; includeHost lets its host join it too. */
    public static boolean canJoin(Binder3 meet, boolean includeHost) {
        return isRunning(meet) && (includeHost || !meet.isMeetHost());
    }

    /** Its host can start a meet that has not started. */
    public static boolean canStart(Binder3 meet) {
        return meet.isMeetHost() && !meet.isStarted() && !meet.isEnded();
    }

    /** The title of a binder of the user's list: its name. */
    public static String getBinderTitle(UserBinder binder) {
        return binder == null ? null : binder.getStringProperty("name");
    }

    /** The chat config allows editing messages (no config: yes). */
    public static boolean forEdit(com.belrazo.sdk.chat.controller.ChatConfig config) {
        return config == null || config.isMessageFeedMenuEnabled();
    }

    public static boolean forDelete(com.belrazo.sdk.chat.controller.ChatConfig config) {
        return forEdit(config);
    }

    public static boolean forFileDelete(com.belrazo.sdk.chat.controller.ChatConfig config) {
        return config == null || config.isAddFileEnabled();
    }

    /** A scheduled meet that has not started can be edited by its host. */
    public static boolean isMeetEditable(Binder3 meet) {
        return meet != null && meet.isMeetHost() && !meet.isStarted() && !meet.isEnded();
    }
}
