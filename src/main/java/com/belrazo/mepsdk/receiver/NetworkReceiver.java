package com.belrazo.mepsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.util.Log;

/**
 * Hears the app's network broadcasts (AppActions.ACTION_NETWORK) for the SDK.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NetworkReceiver", "onReceive: action={}", intent.getAction());
    }
}
