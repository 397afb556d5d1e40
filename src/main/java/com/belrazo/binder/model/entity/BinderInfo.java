package com.belrazo.binder.model.entity;

/**
 * A binder's own object in the local store.
 */
public class BinderInfo extends BaseEntity {
}
