package com.belrazo.binder.model.entity;

/**
 * An attachment of a flow
 */
public class FlowAttachment extends EntityBase {
 a reference to one of the binder files.:}
