/*
 * A singleton that plays one audio Uri at a time through a MediaPlayer. play releases any earlier
 * player first and hands itself to ResourceManager as a Closeable; close stops and releases the
 * current player.
 */
package com.belrazo.binder.ui.chat;

import android.media.MediaPlayer;

import com.belrazo.util.Log;

import java.io.IOException;

/**
 * Plays a voice message of the chat: one at a time; a player that runs is released with the
 * chat's resources.
 */
public class AudioRecorder implements java.io.Closeable {

    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private MediaPlayer player;

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public void play(android.content.Context context, android.net.Uri uri) {
        stop();
        player = new MediaPlayer();
        com.belrazo.binder.core.util.ResourceManager.getInstance().add(this);
        try {
            player.setDataSource(context, uri);
            // prepare is synchronous, so play blocks the calling thread until the source is ready.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.w("AudioRecorder", "play: {}", e.getMessage());
            // Any I/O or runtime failure is logged, and the half-set-up player is released,
            // leaving player null.
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void close() {
        stop();
    }
}
