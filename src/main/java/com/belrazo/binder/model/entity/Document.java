/*
 * Reads a document's properties from the local store and turns each of its id lists
 * ("attachments", "entities", "pages") into new handle objects, each carrying the document's own
 * object id plus the listed id as its item id. Every getter builds a fresh list on each call, and
 * a missing list yields an empty one.
 */
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A document of a binder, with its entities (files) as a list property.
 */
public class Document extends BaseEntity {

    public long getSize() {
        return getLongProperty("size");
    }

    /** The document's files (its "attachments" list). */
    public List<EntityBase> getAttachments() {
        List<EntityBase> attachments = new ArrayList<>();
        // Only ids are copied into the handles; each handle reads its own properties from the
        // store later.
        List<String> ids = getListProperty("attachments");
        if (ids != null) {
            for (String fileId : ids) {
                BinderFile file = new BinderFile();
                file.setObjectId(objectId);
                file.setId(fileId);
                attachments.add(file);
            }
        }
        return attachments;
    }

    public List<BinderEntity> getEntities() {
        List<BinderEntity> entities = new ArrayList<>();
        List<String> ids = getListProperty("entities");
        if (ids != null) {
            for (String entityId : ids) {
                BinderEntity entity = new BinderEntity();
                entity.setObjectId(objectId);
                entity.setId(entityId);
                entities.add(entity);
            }
        }
        return entities;
    }

    public boolean isConverting() {
        return getBooleanProperty("is_converting");
    }

    /**
     * Only the "pages" list counts here: a document that has files or entities but no pages is
     * empty, as is one whose pages list is absent.
     */
    public boolean isEmpty() {
        return getPages().isEmpty();
    }

    /** The document's pages (its "pages" list). */
    public List<Attachment3> getPages() {
        List<Attachment3> pages = new ArrayList<>();
        List<String> ids = getListProperty("pages");
        if (ids != null) {
            for (String pageId : ids) {
                Attachment page = new Attachment();
                page.setObjectId(objectId);
                page.setId(pageId);
                pages.add(page);
            }
        }
        return pages;
    }
}
