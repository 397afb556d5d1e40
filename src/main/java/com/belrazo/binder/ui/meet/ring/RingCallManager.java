/*
 * Process-wide singleton that remembers the last meet and opens the ring-call screen for an
 * incoming meet. startRing goes ahead only when ring calls are enabled in config, the binder is a
 * meet and the current user is not its host. The ring type is UC for UC meets and NORMAL
 * otherwise.
 */
package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.config.ConfigManager;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.util.Log;

public class RingCallManager {
    private final static String TAG = "d";

    public enum RingType {
        NORMAL,
        UC,
    }

    private static volatile RingCallManager INSTANCE = null;
    private volatile Binder3 lastMeet;

    private RingCallManager() {

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the volatile
     * field makes the constructed instance visible to other threads.
     */
    public static RingCallManager getInstance() {
        if (INSTANCE == null) {
            synchronized (RingCallManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RingCallManager();
                }
            }
        }
        return INSTANCE;
    }

    public Binder3 getLastMeet() {
        return lastMeet;
    }

    public void setLastMeet(Binder3 lastMeet) {
        Log.i(TAG, "setLastRingCall: meet={}", lastMeet);
        this.lastMeet = lastMeet;
    }

    public void startRing(Binder3 meet) {
        if (!ConfigManager.getInstance().getConfig().ringCallEnabled) {
            Log.w(TAG, "startRing: ring call is disabled!");
            return;
        }
        if (meet != null && meet.isMeet()) {
            if (meet.isMeetHost()) {
                Log.w(TAG, "startRing: you are meet host");
                return;
            }
            Navigator.startRingCall(AppEnvironment.getContext(), meet, meet.isUCMeet() ? RingType.UC : RingType.NORMAL);
        } else {
            Log.w(TAG, "startRing: not a meet");
        }
    }
}
