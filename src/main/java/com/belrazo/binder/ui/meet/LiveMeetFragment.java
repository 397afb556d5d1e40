package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.call.session.CallManager;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.common.framework.R;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * The live meet screen: the meet of the engine's current session, or the 1:1 call CallManager
 * holds (then the call view shows the peer and the call's state).
 */
public class LiveMeetFragment extends AbsMeetFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter == null) {
            presenter = new MeetPresenterImpl();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (CallManager.getInstance().getCurrentSession() != null) {
            showCallView();
        }
        presenter.attachView(this);
        updateCallStatus();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    /** The call's state in words: ringing until the peer answers, then its duration. */
    @Override
    protected void updateCallStatus() {
        CallSession session = CallManager.getInstance().getCurrentSession();
        if (statusText == null || session == null) {
            return;
        }
        CallState state = session.getCallState();
        if (state == null) {
            statusText.setText(R.string.Ringing);
        } else if (state == CallState.CONNECTING) {
            statusText.setText(R.string.Connecting);
        } else if (state == CallState.CONNECTED) {
            statusText.setText(R.string.Connected);
            durationText.setVisibility(View.VISIBLE);
        } else {
            statusText.setText(R.string.Call_ended);
        }
    }

    /** The meet is over: the call is dropped and the screen closes. */
    @Override
    protected void onQuitMeet() {
        CallManager.getInstance().setSession(null);
        finish(Activity.RESULT_OK, 0);
    }
}
