package com.belrazo.binder.ui.meet;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Keeps the live meet running while its screen is away; bound screens reach it through its
 * LocalBinder.
 */
public class MeetService extends Service {

    /** The binder a bound screen gets. */
    public class LocalBinder extends Binder {
        public MeetService getService() {
            return MeetService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
