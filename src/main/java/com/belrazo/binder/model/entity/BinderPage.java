package com.belrazo.binder.model.entity;

/**
 * A BinderPage object of the local store (object id and item id): a page of a binder file.
 */
public class BinderPage extends BinderObject {

    /** The page's kind, e.g. 20 an image page, 80 a screen frame, 90 a document page. */
    public int getPageType() {
        return getIntProperty("page_type");
    }
}
