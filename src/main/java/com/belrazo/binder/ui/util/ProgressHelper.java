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
    /** Failed attempts already told (or made before this helper), so a later one ending unseen is told too. */
    private int failures = SdkConnection.getInstance().getFailedAttempts();

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            BaseApi.Callback<Integer> cb = callback;
            if (cb == null) {
                return;
            }
            SdkConnection connection = SdkConnection.getInstance();
            SdkConnection.State state = connection.getConnectionState();
            if (state == SdkConnection.State.CONNECTED) {
                failures = connection.getFailedAttempts();
                cb.onCompleted(1);
            } else if (state == SdkConnection.State.NONE && (sawConnecting || connection.getFailedAttempts() != failures)) {
                failures = connection.getFailedAttempts();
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
