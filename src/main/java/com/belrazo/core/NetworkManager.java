/*
 * Tracks whether the device has a network connection and tells listeners each time the system's
 * connectivity broadcast arrives. The singleton holds one receiver, which the first addListener
 * call that finds an application context registers. Each broadcast reads the connection state once
 * and hands that same value to every listener in the list.
 */
package com.belrazo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.MimeTypes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's network state: whether a network is connected, and listeners told when that
 * changes (from the system's connectivity broadcast).
 */
public class NetworkManager {

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean connected);
    }

    private static NetworkManager instance;

    /**
     * Copy-on-write, so the receiver can loop over the list while listeners are added or removed,
     * even from inside a callback.
     */
    private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();
    private boolean receiverRegistered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read once per broadcast, so every listener in one round gets the same value.
            boolean connected = isConnected();
            for (NetworkStateListener listener : listeners) {
                listener.onNetworkStateChanged(connected);
            }
        }
    };

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public boolean isConnected() {
        return MimeTypes.isNetworkAvailable(AppEnvironment.getAppContext());
    }

    public void addListener(NetworkStateListener listener) {
        // Null and already-added listeners are ignored, so one listener is told only once per
        // broadcast.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        Context context = AppEnvironment.getAppContext();
        // If the app context is still null, the listener is kept but nothing is registered until a
        // later addListener call finds a context.
        if (!receiverRegistered && context != null) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    public void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }
}
