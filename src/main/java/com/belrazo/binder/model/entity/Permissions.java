/*
 * Holds two role flags fixed at construction: admin comes from the caller, and client comes from
 * the answer's "is_client" field.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.protocol.DataNode;

/**
 * What the current user's role allows, from the GET_USER_ROLE answer (null before it arrives).
 */
public class Permissions {

    private final boolean admin;

    private final boolean client;

    private Permissions(boolean admin, boolean client) {
        this.admin = admin;
        this.client = client;
    }

    public static Permissions parse(DataNode data, boolean admin) {
        // A null answer makes client false while admin still takes the caller's value; for
        // example, parse(null, true) gives admin=true, client=false.
        return new Permissions(admin, data != null && data.getBoolean("is_client"));
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isClient() {
        return client;
    }

    @Override
    public String toString() {
        return "Permissions{admin=" + admin + ", client=" + client + "}";
    }
}
