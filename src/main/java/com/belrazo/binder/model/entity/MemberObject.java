package com.belrazo.binder.model.entity;

/**
 * A MemberObject object of the local store (object id and item id).
 */
public class MemberObject extends BaseEntity {
}
