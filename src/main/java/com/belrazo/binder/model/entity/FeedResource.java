package com.belrazo.binder.model.entity;

/**
 * A resource as a chat feed lists it.
 */
public class FeedResource extends Resource {
}
