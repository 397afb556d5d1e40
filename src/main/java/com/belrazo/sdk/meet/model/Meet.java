package com.belrazo.sdk.meet.model;

/**
 * A meet as the SDK's public API hands it out.
 */
public interface Meet {
}
