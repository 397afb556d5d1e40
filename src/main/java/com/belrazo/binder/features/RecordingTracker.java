package com.belrazo.binder.features;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ids of the meet recordings made on this device, reported when their meet ends.
 */
public class RecordingTracker {
    private static final String TAG = "RecordingTracker";
    private static final RecordingTracker INSTANCE = new RecordingTracker();

    private final List<String> recordings = new ArrayList<>();

    public static RecordingTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void report(String recordingId) {
        Log.i(TAG, "report: recording={}", recordingId);
        if (!recordings.contains(recordingId)) {
            recordings.add(recordingId);
        }
    }

    public synchronized List<String> getRecordings() {
        return new ArrayList<>(recordings);
    }
}
