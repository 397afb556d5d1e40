package com.belrazo.binder.model.entity;

/**
 * An entity a feed of a binder carries.
 */
public class FeedEntity extends BaseEntity {
}
