package com.belrazo.binder.model.entity;

/**
 * A Binder object of the local store (object id and item id).
 */
public class Binder extends BinderFolder {
}
