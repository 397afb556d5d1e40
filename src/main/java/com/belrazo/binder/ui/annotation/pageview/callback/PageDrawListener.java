package com.belrazo.binder.ui.annotation.pageview.callback;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;

/**
 * The page host's side of the tools: it loads an image or opens the bubble editor when a tool
 * asks for one.
 */
public interface PageDrawListener
{
    void onImageRequested();

    void onBubbleRequested(BubbleTagData data);
}
