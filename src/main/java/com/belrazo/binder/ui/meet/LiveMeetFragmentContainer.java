package com.belrazo.binder.ui.meet;

/**
 * The screen holding the live meet's panels.
 */
public interface LiveMeetFragmentContainer {

    /** What a panel asks of the screen holding it. */
    interface Callback {
        boolean isActionBarVisible();

        void toggleControlBars();

        void switchPanel(int panel);

        void switchToFloatingView();
    }
}
