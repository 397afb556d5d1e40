package com.belrazo.binder.model.entity;

/**
 * A flow (workflow) binder with its steps.
 */
public class BinderFlow extends BinderObject {

    public String getTitle() {
        return getStringProperty("title");
    }
}
