// Stand-in for the meet engine's SDK (com.belrazo.meetsdk), which can't be had here: written from its callers.
package com.belrazo.meetsdk;

/**
 * One entry of a meet session's roster, with the state of its VoIP audio.
 */
public interface SessionRoster {

    enum AudioStatus {
        None,
        Mute,
        Unmute
    }

    String getUserId();

    AudioStatus getAudioStatus();
}
