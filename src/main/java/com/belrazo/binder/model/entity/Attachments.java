package com.belrazo.binder.model.entity;

import java.util.ArrayList;

/**
 * The media attachments of a feed, in order.
 */
public class Attachments extends ArrayList<Attachment> {

    public java.util.List<Attachment3> getItems() {
        return new ArrayList<Attachment3>(this);
    }
}
