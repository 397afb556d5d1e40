package com.belrazo.binder.model.entity;

/**
 * A BinderItem2 object of the local store (object id and item id).
 */
public class BinderItem2 extends EntityBase {
}
