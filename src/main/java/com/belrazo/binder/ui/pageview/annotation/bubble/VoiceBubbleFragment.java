package com.belrazo.binder.ui.pageview.annotation.bubble;

/**
 * The voice bubble editor screen, opened by class name in the fragment-hosting activity: the
 * bubble's title is edited; its recording stays as it is.
 */
public class VoiceBubbleFragment extends BubbleDetailFragment {

    @Override
    protected boolean isTitleEditable() {
        return true;
    }
}
