package com.belrazo.binder.model.entity;

/**
 * A SignatureFile object of the local store (object id and item id).
 */
public class SignatureFile extends BaseEntity {
}
