package com.belrazo.binder.model.entity;

/**
 * A MessageParent object of the local store (object id and item id).
 */
public class MessageParent extends BaseEntity {

    /** The binder the item lives in (its object id). */
    public String getSourceBinderId() {
        return objectId;
    }

    public void setSourceBinderId(String binderId) {
        this.objectId = binderId;
    }

    public String getName() {
        return getStringProperty("name");
    }

    public String getDescription() {
        return getStringProperty("note");
    }

    /** The user the item is assigned to, or its creator. */
    public String getOwnerId() {
        String assignee = getStringProperty("assignee");
        return assignee != null ? assignee : getStringProperty("creator");
    }

    /**
     * The entity the item stands for, of the type the caller works with: a to-do of the binder.
     */
    @SuppressWarnings("unchecked")
    public <E extends EntityBase> E getBaseObject() {
        FlowItem item = new FlowItem();
        item.setObjectId(objectId);
        item.setId(id);
        return (E) item;
    }

    /** The parent's kind: its "type". */
    public int getType() {
        return getIntProperty("type");
    }

    /** Whether the user bookmarked the parent message: its "is_favorite", as a message carries it. */
    public boolean isBookmarked() {
        return getBooleanProperty("is_favorite");
    }

    /** The item the parent stands for, as the kind of entity the caller works with. */
    @SuppressWarnings("unchecked")
    public <T extends BaseEntity> T getObject() {
        BinderItem item = new BinderItem();
        item.setObjectId(objectId);
        item.setId(id);
        return (T) item;
    }

    /** What the parent points at, by its "target_type": a page, a signature file, else a file. */
    public Attachment3 getTarget() {
        String targetId = getStringProperty("target");
        if (targetId == null) {
            return null;
        }
        String type = getStringProperty("target_type");
        Attachment3 target = "PAGE".equals(type) ? new PageReference()
                : "SIGNATURE".equals(type) ? new SignatureFile() : new Attachment();
        target.setObjectId(objectId);
        target.setId(targetId);
        return target;
    }
}
