package com.belrazo.binder.model.entity;

/**
 * A ChatMessage object of the local store (object id and item id).
 */
public class ChatMessage extends BaseEntity {
}
