package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder's own object in the local store, with its to-dos and steps as items.
 */
public class BinderObject extends BaseEntity {

    /** A step of a binder's flow. */
    public static class Step extends BaseEntity {
        public Step(String objectId, String id) {
            setObjectId(objectId);
            setId(id);
        }
    }

    public void setBinderId(String binderId) {
        this.objectId = binderId;
    }

    /** The current user may change the binder. */
    public boolean isEditable() {
        return getBooleanProperty("is_editable");
    }

    /** What the current user may do in the binder (e.g. "upload"). */
    public List<String> getPermissions() {
        return getListProperty("permissions");
    }

    /**
     * Reloads the binder's properties into the store (RETRIEVE_USER_BINDER); the callback, when
     * given, hears the outcome.
     */
    public void fetchInfo(final com.belrazo.binder.service.BaseApi.Callback<Void> callback) {
        com.belrazo.isdk.BinderSdk sdk = com.belrazo.binder.core.SdkProvider.getBinderSdk();
        com.belrazo.isdk.protocol.Request req = new com.belrazo.isdk.protocol.Request("RETRIEVE_USER_BINDER");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.setItemId(objectId);
        sdk.sendRequest(req, new com.belrazo.isdk.BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(com.belrazo.isdk.protocol.ResponseStatus status, String requestId) {
                if (callback == null) {
                    return;
                }
                if (status.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                }
            }
        });
    }

    /** The binder's kind (2: a conversation between two users). */
    public int getBinderType() {
        return getIntProperty("binder_type");
    }

    public boolean isOneToOne() {
        return getBooleanProperty("is_one_to_one");
    }

    /** The binder's sequence: it grows with each change of the binder. */
    public long getSequence() {
        return getLongProperty("sequence");
    }

    public List<BinderMember> getMembers() {
        return getMembers(true);
    }

    public boolean hasMembers() {
        return !getMembers().isEmpty();
    }

    /** Made on this device and not yet known to the server. */
    public boolean isLocal() {
        return com.belrazo.binder.sdk.SdkProvider.getSdk().isLocalObject(objectId != null ? objectId : id);
    }

    /**
     * The binder's members (items of its "members" list), the current user left out unless
     * includeMyself.
     */
    public List<BinderMember> getMembers(boolean includeMyself) {
        List<BinderMember> members = new ArrayList<>();
        List<String> ids = getListProperty("members");
        if (ids != null) {
            for (String memberId : ids) {
                BinderMember member = new BinderMember();
                member.setObjectId(objectId);
                member.setId(memberId);
                if (includeMyself || !member.isMyself()) {
                    members.add(member);
                }
            }
        }
        return members;
    }

    /** A personal meet room, whose meets are checked before joining. */
    public boolean isRoomEnabled() {
        return getBooleanProperty("is_personal_room");
    }

    public long getUpdatedTime() {
        return getLongProperty("updated_time");
    }

    public List<ToDo> getTodos() {
        List<ToDo> todos = new ArrayList<>();
        List<String> ids = getListProperty("todos");
        if (ids != null) {
            for (String todoId : ids) {
                ToDo todo = new ToDo();
                todo.setBinderId(objectId);
                todo.setId(todoId);
                todos.add(todo);
            }
        }
        return todos;
    }

    /** The binder's owner (a member item of the binder's object), or null. */
    public BinderMember getOwner() {
        String ownerId = getStringProperty("owner");
        if (ownerId == null) {
            return null;
        }
        BinderMember owner = new BinderMember();
        owner.setObjectId(objectId);
        owner.setId(ownerId);
        return owner;
    }

    /** The recordings of the binder's meets (items of the binder's object). */
    public List<Recording> getRecordings() {
        List<Recording> recordings = new ArrayList<>();
        List<String> ids = getListProperty("recordings");
        if (ids != null) {
            for (String recordingId : ids) {
                Recording recording = new Recording();
                recording.setObjectId(objectId);
                recording.setId(recordingId);
                recordings.add(recording);
            }
        }
        return recordings;
    }
}
