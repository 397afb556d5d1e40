package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.SdkConnection;

/**
 * Follows the client SDK's connection while a domain link is pending and tells the registered
 * callback its outcome: 1 connected, 2 the connection attempt failed.
 */
public class ProgressHelper {
    private static final long POLL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseApi.Callback<Integer> callback;
    private boolean sawConnecting;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            BaseApi.Callback<Integer> cb = callback;
            if (cb == null) {
                return;
            }
            SdkConnection.State state = SdkConnection.getInstance().getConnectionState();
            if (state == SdkConnection.State.CONNECTED) {
                cb.onCompleted(1);
            } else if (state == SdkConnection.State.NONE && sawConnecting) {
                cb.onCompleted(2);
            } else {
                sawConnecting |= state == SdkConnection.State.CONNECTING;
                handler.postDelayed(this, POLL_MS);
            }
        }
    };

    public void register(BaseApi.Callback<Integer> callback) {
        unregister();
        this.callback = callback;
        sawConnecting = false;
        handler.postDelayed(poll, POLL_MS);
    }

    public void unregister() {
        callback = null;
        handler.removeCallbacks(poll);
    }
}
