// Stand-in for the video engine's camera helper (com.belrazo.mxvideo), which can't be had here.
package com.belrazo.mxvideo.util;

import android.hardware.Camera;

/**
 * The device's cameras: how many, and the ids of the front and back ones (-1 when there is none).
 */
public class MXCamerasUtil {

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static int getFrontCameraId() {
        return find(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static int getBackCameraId() {
        return find(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static int find(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
