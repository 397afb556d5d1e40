package com.belrazo.binder.model.entity;

/**
 * A MeetItem object of the local store (object id and item id).
 */
public class MeetItem extends BaseEntity {
}
