package com.belrazo.binder.model.entity;

/**
 * A transaction (a flow of steps) of a binder; item of the binder's object.
 */
public class BinderTransaction extends BaseEntity {
}
