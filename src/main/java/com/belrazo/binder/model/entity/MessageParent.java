package com.belrazo.binder.model.entity;

/**
 * A MessageParent object of the local store (object id and item id).
 */
public class MessageParent extends BaseEntity {
}
