// Stand-in for the meet engine's SDK (com.belrazo.meetsdk), which can't be had here: written from its callers.
package com.belrazo.meetsdk;

/**
 * One participant's session in the meet engine; RecordingStatus tells whether the session is
 * being recorded.
 */
public class MeetSession {

    public enum RecordingStatus {
        None,
        Started,
        Paused
    }
}
