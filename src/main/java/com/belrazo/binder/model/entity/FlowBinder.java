package com.belrazo.binder.model.entity;

/**
 * A binder that holds flows (to-dos) of the user.
 */
public class FlowBinder extends EntityBase {
}
