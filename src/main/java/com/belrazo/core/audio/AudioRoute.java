package com.belrazo.core.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Where the call's audio plays: the speaker or the earpiece (or a headset when one is in).
 */
public class AudioRoute {

    private final AudioManager audioManager;
    private boolean speakerOn;

    public AudioRoute(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
        updateRoute();
    }

    /** Applies the chosen route to the device's audio. */
    public void updateRoute() {
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(speakerOn);
        }
    }
}
