package com.belrazo.binder.model.entity;

/**
 * An object of the local store known by its object id.
 */
public class EntityBase extends Attachment3 {
}
