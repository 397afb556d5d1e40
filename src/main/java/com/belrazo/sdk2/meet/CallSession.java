package com.belrazo.sdk2.meet;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * A 1:1 call carried by a meet session.
 */
public interface CallSession {

    /**
     * Hears of the call's state and of the end of its session.
     */
    interface Listener {
        void onCallStateChanged(CallState state);

        void onCallSessionEnded(CallSession session);
    }

    /**
     * Sets the one listener that hears of the call's state.
     */
    void setListener(Listener listener);

    CallState getCallState();

    Meet getMeet();

    User getPeer();

    void hangup(ApiCallback<String> callback);

    void sendDtmfCode(char digitCode);

    void switchToMeet();
}
