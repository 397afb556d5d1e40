package com.belrazo.binder.ui.meet.participant;

import android.support.v4.app.Fragment;

/**
 * The meet controls of a participant who has not joined the audio yet.
 */
public class ParticipantControlFragment extends Fragment {

    /** The screen's side of the controls. */
    public interface Listener {
        void onCallUsingInternet();

        void onDialInClick();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
