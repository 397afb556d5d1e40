package com.belrazo.binder.model.entity;

/**
 * The set of resources a binder resource belongs to.
 */
public class BinderResourceSet extends BaseEntity {
}
