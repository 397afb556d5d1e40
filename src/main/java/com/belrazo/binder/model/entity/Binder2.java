package com.belrazo.binder.model.entity;

/**
 * A binder known by its board id (the object id).
 */
public class Binder2 extends BaseEntity {
}
