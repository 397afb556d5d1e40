package com.belrazo.binder.model.entity;

import com.belrazo.binder.sdk.SdkProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder known by its board id (the object id).
 */
public class Binder2 extends BaseEntity {

    /** A meet room that is open: anyone with its link joins without waiting. */
    public boolean isRoomOpen() {
        return getBooleanProperty("is_room_open");
    }

    /** The board's id: the object id, or the id when only that was set. */
    private String getBoardId() {
        return objectId != null ? objectId : id;
    }

    /** The board's own address: mail sent to it is posted in the binder. */
    public String getEmail() {
        return getStringProperty("email");
    }

    /** Shared with people outside the owner's org. */
    public boolean isShared() {
        return getBooleanProperty("is_shared");
    }

    /** Made on this device and not yet known to the server. */
    public boolean isLocal() {
        return SdkProvider.getSdk().isLocalObject(getBoardId());
    }

    public List<BinderMember> getMembers() {
        return members("members");
    }

    /** Every member entry as the binder holds it, joined or not. */
    public List<BinderMember> getRawMembers() {
        return members("raw_members");
    }

    public List<BinderMember> getPendingMembers() {
        return members("pending_members");
    }

    public List<BinderMember> getInviteeMembers() {
        return members("invitee_members");
    }

    /** The user's own member entry; null when the user is not a member. */
    public BinderMember getMyself() {
        for (BinderMember member : getMembers()) {
            if (member.isMyself()) {
                return member;
            }
        }
        return null;
    }

    /** Members named by user id in a list property, as items of the board. */
    private List<BinderMember> members(String property) {
        List<BinderMember> members = new ArrayList<>();
        List<String> ids = getListProperty(property);
        if (ids != null) {
            for (String userId : ids) {
                BinderMember member = new BinderMember();
                member.setObjectId(getBoardId());
                member.setId(userId);
                members.add(member);
            }
        }
        return members;
    }

    /** A binder whose clients are routed to agents (ACD). */
    public boolean isAcdBinder() {
        return getBooleanProperty("is_acd");
    }
}
