/*
 * Times a ringing meet and relays its roster events to the listener set by init. start registers
 * this object for the meet events and posts the expiry runnable on the main thread, and stop
 * undoes both, so no expiry fires after a stop. The roster handler records whether anyone other
 * than the user entered, which the expiry reads to decide whether onUserNotJoin comes before
 * onCallExpired.
 */
package com.belrazo.binder.data.service;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.ui.meet.MeetEvents;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

/**
 * Follows the ringing meet's roster on the meet events: an entry (1025) is reported as a user
 * entering and the end (1027) as the meet ending. The ring expires after RING_TIMEOUT_MS; when nobody else entered by then, the
 * listener first hears onUserNotJoin.
 */
public class RingCallInteractorImpl implements RingCallInteractor {
    private static final String TAG = "RingCallInteractorImpl";

    static final long RING_TIMEOUT_MS = 60000;

    /**
     * Bound to the main looper, so the expiry runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Binder3 meet;
    private Listener listener;
    private boolean started;
    private boolean someoneEntered;

    private final Runnable expiry = new Runnable() {
        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            // onUserNotJoin is always followed by onCallExpired, never sent alone.
            if (!someoneEntered) {
                listener.onUserNotJoin();
            }
            listener.onCallExpired();
        }
    };

    @Override
    public void init(Binder3 meet, Listener listener) {
        this.meet = meet;
        this.listener = listener;
    }

    @Override
    public void start() {
        // Repeated starts neither register twice nor post a second expiry.
        if (started) {
            return;
        }
        started = true;
        Log.i(TAG, "start: meet={}", meet);
        MeetEvents.register(this);
        handler.postDelayed(expiry, RING_TIMEOUT_MS);
    }

    @Override
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        MeetEvents.unregister(this);
        // A pending expiry is removed, so it cannot fire after stop.
        handler.removeCallbacks(expiry);
    }

    @Subscribe
    public void onRosterEvent(MeetEvents.RosterEvent event) {
        // Events that arrive before init are ignored.
        if (listener == null) {
            return;
        }
        RoomUser user = event.roster;
        switch (event.getEventType()) {
            case 1025:
                // A null or self entry is still passed to onUserRosterEnter but does not count as
                // someone entering.
                if (user != null && !user.isMyself()) {
                    someoneEntered = true;
                }
                listener.onUserRosterEnter(user);
                break;
            case 1027:
                listener.onMeetEnded();
                break;
            default:
                break;
        }
    }
}
