package com.belrazo.binder.model.entity;

/**
 * A Transaction object of the local store (object id and item id).
 */
public class Transaction extends BaseEntity {
}
