package com.belrazo.binder.model.entity;

/**
 * A to-do made in a binder.
 */
public class BinderTodo extends ToDo {
}
