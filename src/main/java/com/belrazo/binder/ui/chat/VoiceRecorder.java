/*
 * Records the microphone through one shared instance. startRecording picks a new cache file named
 * after the current milliseconds, sets up MediaRecorder for MPEG-4 with AAC, prepares it and
 * starts it. stopRecording stops and releases the recorder and, when discarding, deletes the file.
 * recordPath is kept after stopping, so getRecordAbsPath still gives the last file.
 */
package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message from the microphone into a file of the app's cache.
 */
public class VoiceRecorder {

    private static final VoiceRecorder INSTANCE = new VoiceRecorder();

    private MediaRecorder recorder;
    private String recordPath;

    public static VoiceRecorder getInstance() {
        return INSTANCE;
    }

    public void startRecording() {
        recordPath = new File(AppEnvironment.getAppContext().getCacheDir(),
                "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, file, prepare, start.
            // Changing it makes the calls throw IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.w("VoiceRecorder", "startRecording: {}", e.getMessage());
            // After a failure the recorder is released and nulled, so stopRecording skips stop;
            // recordPath still names the new file, which may hold no audio.
            recorder.release();
            recorder = null;
        }
    }

    /** The file of the current (or last) recording. */
    public String getRecordAbsPath() {
        return recordPath;
    }

    /** Ends the recording; a discarded one's file is deleted. */
    public void stopRecording(boolean discard) {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid audio was captured, for example
                // right after start; catching it lets release still run.
                recorder.stop();
            } catch (RuntimeException e) {
                Log.w("VoiceRecorder", "stopRecording: {}", e.getMessage());
            }
            recorder.release();
            recorder = null;
        }
        // The file is deleted even when start failed, and delete's result is ignored.
        if (discard && recordPath != null) {
            new File(recordPath).delete();
        }
    }
}
