package com.belrazo.binder.model.entity;

/**
 * An attachment of a flow: a reference to one of the binder files.
 */
public class FlowAttachment extends EntityBase {
}
