package com.belrazo.binder.ui.meet.video.render;

import com.belrazo.binder.ui.meet.video.VideoWindowMode;

/**
 * Lays out the live meet's video windows: their mode and the room kept free at the bottom.
 */
public class VideoController {

    private VideoWindowMode mode = VideoWindowMode.kAVVideoWindowModeNormal;
    private int bottomOffset;

    public void setVideoWindowMode(VideoWindowMode mode) {
        this.mode = mode;
    }

    public VideoWindowMode getVideoWindowMode() {
        return mode;
    }

    public void setBottomOffset(int offset) {
        this.bottomOffset = offset;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }
}
