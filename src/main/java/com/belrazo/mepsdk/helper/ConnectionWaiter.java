/*
 * Runs onConnected once the core connection is up, or onTimeout if it does not come within the
 * timeout, which is 5000 ms through the public constructor. start either calls onConnected at once
 * or registers the listener and posts the timeout task. Whichever of the two fires first removes
 * the other, so only one callback runs per wait.
 */
package com.belrazo.mepsdk.helper;

import android.os.Handler;

import com.belrazo.core.CoreManager;

public abstract class ConnectionWaiter {
    /**
     * A Handler built with no looper argument takes the looper of the thread that creates the
     * waiter, so timeoutTask runs on that thread.
     */
    private final Handler handler = new Handler();
    private final CoreManager connectionManager = CoreManager.getInstance();
    private final int timeoutMillis;
    private final CoreManager.ConnectionListener connectionListener = new CoreManager.ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean connected) {
            if(connected) {
                handler.removeCallbacks(timeoutTask);
                connectionManager.removeConnectionListener(this);
                onConnected();
            }
        }
    };
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            connectionManager.removeConnectionListener(connectionListener);
            onTimeout();
        }
    };

    public ConnectionWaiter() {
        this(5000);
    }

    private ConnectionWaiter(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void start() {
        if(connectionManager.isConnected()) {
            onConnected();
        } else {
            connectionManager.addConnectionListener(connectionListener);
            handler.postDelayed(timeoutTask, timeoutMillis);
        }
    }

    public void onTimeout() {

    }

    protected abstract void onConnected();
}
