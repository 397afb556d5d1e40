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
}
