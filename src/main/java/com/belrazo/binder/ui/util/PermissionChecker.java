package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BaseMember;

/**
 * What the current user may do with a message: the message's owner may change and remove it;
 * everyone in the chat may read, copy, reply, bookmark, share and download it.
 */
public class PermissionChecker {

    private final boolean isOwner;

    public PermissionChecker(BaseMember owner, String currentUserId) {
        isOwner = owner != null && currentUserId != null && currentUserId.equals(owner.getId());
    }

    public boolean canBookmarkReply() {
        return true;
    }

    public boolean canCopyAddress() {
        return true;
    }

    public boolean canCopyMessageTo() {
        return true;
    }

    public boolean canCopyTo() {
        return true;
    }

    public boolean canCreateTodo() {
        return true;
    }

    public boolean canDelete() {
        return isOwner;
    }

    public boolean canDeleteFile() {
        return isOwner;
    }

    public boolean canDeleteSignature() {
        return isOwner;
    }

    public boolean canDownload() {
        return true;
    }

    public boolean canEdit() {
        return isOwner;
    }

    public boolean canFavorite() {
        return true;
    }

    public boolean canMove() {
        return isOwner;
    }

    public boolean canReply() {
        return true;
    }

    public boolean canReplyMessage() {
        return true;
    }

    public boolean canReplySignature() {
        return true;
    }

    public boolean canShare() {
        return true;
    }

    public boolean canShareMeet() {
        return true;
    }
}
