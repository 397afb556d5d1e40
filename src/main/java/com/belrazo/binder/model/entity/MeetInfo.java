package com.belrazo.binder.model.entity;

/**
 * What a live meet supports, as its binder's properties say.
 */
public class MeetInfo extends BaseEntity {

    /** The host may lock the meet against new participants. */
    public boolean isLockSupported() {
        return getBooleanProperty("is_lock_supported");
    }

    /** The org does not let this meet be recorded. */
    public boolean isRecordingRestricted() {
        return getBooleanProperty("is_recording_restricted");
    }
}
