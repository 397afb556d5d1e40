package com.belrazo.isdk.connection;

/** The state of the connection to the server, as the state listener hears it. */
public enum ConnectionState {
    NONE, CONNECTING, ONLINE
}
