package com.belrazo.binder.model.entity;

/**
 * A flow (to-do) item of a binder, or one of its references.
 */
public class FlowItem extends EntityBase {
}
