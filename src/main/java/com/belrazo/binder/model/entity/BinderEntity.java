package com.belrazo.binder.model.entity;

/**
 * A BinderEntity object of the local store (object id and item id).
 */
public class BinderEntity extends BaseEntity {
}
