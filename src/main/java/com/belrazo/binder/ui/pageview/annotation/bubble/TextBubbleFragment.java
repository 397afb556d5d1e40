package com.belrazo.binder.ui.pageview.annotation.bubble;

/**
 * The text bubble editor screen, opened by class name in the fragment-hosting activity: the
 * bubble's title and text are edited.
 */
public class TextBubbleFragment extends BubbleDetailFragment {

    @Override
    protected boolean isTitleEditable() {
        return true;
    }

    @Override
    protected boolean isTextEditable() {
        return true;
    }
}
