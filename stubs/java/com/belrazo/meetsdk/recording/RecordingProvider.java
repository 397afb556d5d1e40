// Stand-in for the meet engine's SDK (com.belrazo.meetsdk), which can't be had here: written from its callers.
package com.belrazo.meetsdk.recording;

/**
 * The recording of a meet session.
 */
public interface RecordingProvider {

    enum State {
        NONE,
        STARTED,
        PAUSED,
        RESUMED,
        STOPPED
    }

    State getState();
}
