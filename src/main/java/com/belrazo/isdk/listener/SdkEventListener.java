package com.belrazo.isdk.listener;

import com.belrazo.isdk.connection.ConnectionStateListener;

/** The app's listener of the SDK: it hears the connection state. */
public interface SdkEventListener extends ConnectionStateListener {
}
