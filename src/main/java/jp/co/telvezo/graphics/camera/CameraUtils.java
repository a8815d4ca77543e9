package jp.co.telvezo.graphics.camera;

import android.hardware.Camera;
import android.view.WindowManager;

import java.util.List;

/**
 * Camera (android.hardware.Camera) helpers.
 */
final class CameraUtils {

    private CameraUtils() {
    }

    /**
     * The clockwise rotation that shows the camera's preview upright on the default display, as
     * Camera.setDisplayOrientation takes it.
     */
    static int getDisplayOrientation(int cameraId, WindowManager wm) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Surface.ROTATION_0..ROTATION_270 are 0..3.
        int degrees = wm.getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * True for a front-facing camera (one that faces the user).
     */
    static boolean isFacingCamera(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * False for no camera (null) too.
     */
    static boolean hasTorch(Camera camera) {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    static void turnOnLight(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    static void turnOffLight(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    private static void setFlashMode(Camera camera, String mode) {
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(mode);
        camera.setParameters(params);
    }

    static boolean hasAutoFocus(Camera.Parameters params) {
        List<String> modes = params.getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }
}
