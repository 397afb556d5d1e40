package com.belrazo.binder.model.entity;

/**
 * A Comment object of the local store (object id and item id).
 */
public class Comment extends BaseEntity {
}
