package com.belrazo.binder.model.entity;

/**
 * A member of a binder (item of the binder's object).
 */
public class BinderMember extends BaseMember {
}
