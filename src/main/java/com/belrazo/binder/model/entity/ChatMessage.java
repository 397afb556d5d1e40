package com.belrazo.binder.model.entity;

/**
 * A ChatMessage object of the local store (object id and item id).
 */
public class ChatMessage extends BaseEntity {

    /** The message's kind: e.g. 102 a comment, 606 the flow was deleted. */
    public int getType() {
        return getIntProperty("type");
    }

    /** Only the sender edits a message. */
    public boolean isEditable() {
        String creator = getStringProperty("creator");
        return creator != null && creator.equals(com.belrazo.binder.core.SdkProvider.getBinderSdk().getUserId());
    }
}
