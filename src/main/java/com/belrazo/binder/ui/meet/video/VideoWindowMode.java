package com.belrazo.binder.ui.meet.video;

/**
 * How the video windows are laid out.
 */
public enum VideoWindowMode {
    kAVVideoWindowModeNormal,
    kAVVideoWindowModeMinimized
}
