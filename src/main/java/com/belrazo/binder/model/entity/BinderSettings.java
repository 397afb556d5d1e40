package com.belrazo.binder.model.entity;

/**
 * A BinderSettings object of the local store (object id and item id).
 */
public class BinderSettings extends BaseEntity {
}
