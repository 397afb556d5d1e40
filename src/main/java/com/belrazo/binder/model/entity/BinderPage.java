package com.belrazo.binder.model.entity;

/**
 * A BinderPage object of the local store (object id and item id).
 */
public class BinderPage extends BaseEntity {
}
