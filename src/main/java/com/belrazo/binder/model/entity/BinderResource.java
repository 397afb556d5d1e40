package com.belrazo.binder.model.entity;

/**
 * A resource (e.g. a recording or attachment) of a binder.
 */
public class BinderResource extends BaseEntity {
}
