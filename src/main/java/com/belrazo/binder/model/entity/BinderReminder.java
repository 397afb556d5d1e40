package com.belrazo.binder.model.entity;

/**
 * A BinderReminder object of the local store (object id and item id).
 */
public class BinderReminder extends BaseEntity {
}
