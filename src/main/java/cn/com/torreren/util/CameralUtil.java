package cn.com.torreren.util;

import android.hardware.Camera;

/**
 * Checks whether the camera can be opened, e.g. before starting the scanner.
 */
public class CameralUtil {

    /**
     * Opens and releases the camera once. False when it cannot be opened (no camera, permission
     * denied or in use by another app).
     */
    @SuppressWarnings("deprecation")
    public static boolean isCanUseCamara() {
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            // Some devices only fail when the parameters are touched.
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
