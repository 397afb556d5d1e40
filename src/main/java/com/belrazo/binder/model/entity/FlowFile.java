package com.belrazo.binder.model.entity;

/**
 * A file attached to a flow.
 */
public class FlowFile extends EntityBase {
}
