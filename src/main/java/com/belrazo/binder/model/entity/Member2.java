package com.belrazo.binder.model.entity;

/**
 * A member offered for a mention.
 */
public class Member2 extends BinderMember {
}
