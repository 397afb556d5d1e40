package com.belrazo.binder.model.entity;

/**
 * A BinderFolder object of the local store (object id and item id).
 */
public class BinderFolder extends BaseEntity {
}
