package com.belrazo.binder.model.entity;

/**
 * A BinderEntry object of the local store (object id and item id).
 */
public class BinderEntry extends BaseEntity {
}
