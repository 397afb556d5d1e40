package com.belrazo.binder.model.entity;

/**
 * A to-do of a binder as a feed points at it (a to-do feed's target).
 */
public class Binder4 extends ToDo {
}
