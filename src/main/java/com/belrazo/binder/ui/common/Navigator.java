package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.meet.ring.RingCallActivity;
import com.belrazo.binder.ui.meet.ring.RingCallManager;

/**
 * Opens the SDK's screens.
 */
public class Navigator {

    /**
     * Shows the ring screen for an incoming meet.
     */
    public static void startRingCall(Context context, Binder3 meet, RingCallManager.RingType type) {
        Intent intent = new Intent(context, RingCallActivity.class);
        intent.putExtra(RingCallActivity.EXTRA_OBJECT_ID, meet.getObjectId());
        intent.putExtra(RingCallActivity.EXTRA_ITEM_ID, meet.getId());
        intent.putExtra(RingCallActivity.EXTRA_RING_TYPE, type.name());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
