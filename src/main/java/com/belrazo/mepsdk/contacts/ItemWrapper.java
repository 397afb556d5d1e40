/*
 * Instances are made only through wrap, which returns null for null input; the equality rules
 * below make a wrapper stand for its member's user id in collections.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.entity.BaseMember;

import java.util.Objects;

/**
 * Wraps a member entity together with its selected and enabled state.
 */
public class ItemWrapper<T extends BaseMember> {
    private T entity;
    private boolean selected = false;
    private boolean enabled = true;

    private ItemWrapper(T entity) {
        setEntity(entity);
    }

    public T getEntity() {
        return entity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Equality and hash use only the entity's user id, so wrappers of different entity objects
     * with the same id are equal. The flags can change while a wrapper sits in a hash set without
     * breaking lookup.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ItemWrapper) {
            return Objects.equals(getEntity().getUserId(), (((ItemWrapper) o).entity).getUserId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getEntity().getUserId());
    }

    private void setEntity(T entity) {
        this.entity = entity;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static ItemWrapper wrap(BaseMember attachment) {
        if (attachment == null) {
            return null;
        }
        if (attachment instanceof BaseMember) {
            return new ItemWrapper<>((BaseMember) attachment);
        } else {
            return null;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
