/*
 * Stand-in for the Linphone SDK's mediastreamer2 Java helpers (org.linphone.mediastream), not
 * served by a public registry: the device's cameras, read from android.hardware.Camera.
 */
package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

public class AndroidCameraConfiguration {

    /**
     * The SDK's class also carries each camera's supported resolutions, while this stub keeps only
     * id, facing and orientation.
     */
    public static class AndroidCamera {
        public final int id;
        public final boolean frontFacing;
        public final int orientation;

        public AndroidCamera(int id, boolean frontFacing, int orientation) {
            this.id = id;
            this.frontFacing = frontFacing;
            this.orientation = orientation;
        }
    }

    @SuppressWarnings("deprecation")
    public static AndroidCamera[] retrieveCameras() {
        int n;
        try {
            n = Camera.getNumberOfCameras();
        } catch (RuntimeException e) {
            return new AndroidCamera[0];
        }
        AndroidCamera[] cams = new AndroidCamera[n];
        for (int i = 0; i < n; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            cams[i] = new AndroidCamera(i, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, info.orientation);
        }
        return cams;
    }

    public static boolean hasFrontCamera() {
        for (AndroidCamera cam : retrieveCameras()) {
            if (cam.frontFacing) {
                return true;
            }
        }
        return false;
    }
}
