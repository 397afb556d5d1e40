package com.belrazo.binder.model.entity;

/**
 * A binder kept inside another binder.
 */
public class InnerBinder extends BinderObject {
}
