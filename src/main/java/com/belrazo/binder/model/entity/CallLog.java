package com.belrazo.binder.model.entity;

/**
 * A CallLog object of the local store (object id and item id).
 */
public class CallLog extends BaseEntity {
}
