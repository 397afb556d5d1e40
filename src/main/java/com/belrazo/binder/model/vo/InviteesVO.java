package com.belrazo.binder.model.vo;

/**
 * Whom to invite into a binder.
 */
public class InviteesVO {
}
