package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.common.framework.R;

/**
 * The meet controls of a participant who has not joined the audio yet: call using internet
 * audio, or dial in.
 */
public class ParticipantControlFragment extends Fragment implements View.OnClickListener {

    /** The screen's side of the controls. */
    public interface Listener {
        void onCallUsingInternet();

        void onDialInClick();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_participant_control, container, false);
        view.findViewById(R.id.btn_call_using_internet).setOnClickListener(this);
        view.findViewById(R.id.btn_dial_in).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.btn_call_using_internet) {
            listener.onCallUsingInternet();
        } else {
            listener.onDialInClick();
        }
    }
}
