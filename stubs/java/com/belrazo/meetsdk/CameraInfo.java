// Stand-in for the meet engine's SDK (com.belrazo.meetsdk), which can't be had here: written from its callers.
package com.belrazo.meetsdk;

/**
 * A camera the video session sends from: its id and which way it faces.
 */
public class CameraInfo {

    public enum Facing {
        Front,
        Back
    }

    private final int cameraId;
    private final Facing facing;

    public CameraInfo(int cameraId, Facing facing) {
        this.cameraId = cameraId;
        this.facing = facing;
    }

    public int getCameraId() {
        return cameraId;
    }

    public Facing getFacing() {
        return facing;
    }
}
