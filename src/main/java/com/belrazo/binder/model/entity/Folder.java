package com.belrazo.binder.model.entity;

/**
 * A Folder object of the local store (object id and item id).
 */
public class Folder extends BaseEntity {
}
