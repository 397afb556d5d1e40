package com.belrazo.binder.ui.vo;

/**
 * What a feed's row is doing now (e.g. playing its audio).
 */
public enum FeedAction {
    NORMAL,
    PLAYING
}
