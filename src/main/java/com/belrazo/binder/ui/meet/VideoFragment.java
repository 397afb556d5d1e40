package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The video panel of the live meet: shows the video while active; a tap on it is passed to the
 * listener, the screen that hosts it.
 */
public class VideoFragment extends Fragment {

    /** The screen's side of the video panel. */
    public interface Listener {
        void onVideoViewTapped();

        void onVideoJoined();

        void onVideoLeft();

        void onVideoStatusChanged();

        void onCameraStatusChanged();
    }

    private boolean videoActive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() instanceof Listener) {
                    ((Listener) getParentFragment()).onVideoViewTapped();
                }
            }
        });
        return view;
    }

    public void setVideoActive(boolean active) {
        this.videoActive = active;
    }

    public boolean isVideoActive() {
        return videoActive;
    }

    /** The panel came to the front: the video shows from now on. */
    public void onPanelShown() {
        setVideoActive(true);
    }
}
