/*
 * Callback for connection state changes, each delivered with an integer error code.
 */
package com.belrazo.isdk.connection;

public interface ConnectionStateListener {
    void onConnectionStateChanged(ConnectionState state, int error);
}
