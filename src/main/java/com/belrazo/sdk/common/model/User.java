package com.belrazo.sdk.common.model;

/**
 * A user as the SDK's public API hands it out.
 */
public interface User {
    String getOrgId();

    String getUniqueId();
}
