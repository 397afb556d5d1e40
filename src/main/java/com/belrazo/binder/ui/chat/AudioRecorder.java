package com.belrazo.binder.ui.chat;

import android.media.MediaPlayer;

import com.belrazo.util.Log;

import java.io.IOException;

/**
 * Plays a voice message of the chat: one at a time.
 */
public class AudioRecorder {

    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private MediaPlayer player;

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public void play(String path) {
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.w("AudioRecorder", "play: {}", e.getMessage());
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
