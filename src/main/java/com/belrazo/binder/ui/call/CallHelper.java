package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.Binder3;

/** Helpers for starting calls. */
public final class CallHelper {
    private CallHelper() {
    }

    /** How a call starts: media on or off, recording, and the 1:1 binder it belongs to. */
    public static class CallOptions {
        public boolean audioOn;
        public boolean videoOn;
        public boolean recordingEnabled;
        public boolean directCallAllowed;
        public Binder3 binder;
    }
}
