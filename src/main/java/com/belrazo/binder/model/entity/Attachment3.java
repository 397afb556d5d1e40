package com.belrazo.binder.model.entity;

/**
 * An item of a binder whose properties come from the local store; items with a file download it
 * through requestProperty.
 */
public class Attachment3 extends BaseEntity {
}
