package com.belrazo.binder.core.push;

import android.content.Intent;

/**
 * Joins the app's live chat to the push channel: registers while the client is connected and
 * takes the device token and the notification intents.
 */
public abstract class LiveChatDelegate {

    public abstract void register();

    public abstract void unregister();

    public abstract void onToken(String token);

    public void onConnected() {
        register();
    }

    public void onDisconnected() {
        unregister();
    }

    /** A notification intent opened by the user; a delegate that routes them overrides this. */
    public void handleIntent(Intent intent) {
    }
}
