package jp.co.telvezo.graphics.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import jp.co.telvezo.graphics.gpu.GpuRenderCallback;

/**
 * Robolectric's camera gives no image and GLES20 draws nothing there, so only the frames' sizes
 * are checked; the test raises frames the way the camera's SurfaceTexture raises them.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureSessionTest {

    /**
     * Every callback lands here and next() takes them in order. They may arrive from the camera
     * thread.
     */
    private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();
    private CameraCaptureSession mSession;

    private final CameraCaptureSession.Callback mCallback = new CameraCaptureSession.Callback() {
        @Override
        public void onCameraOpenFailed(Exception exn) {
            mEvents.add(exn);
        }

        @Override
        public void onCameraConfigure(Camera.Parameters params) {
            // Declares the torch and auto-focus support that the torch and focus steps below rely
            // on.
            shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
            shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
            mEvents.add(params);
        }

        @Override
        public void onCameraPreviewFrame(Bitmap bmp) {
            mEvents.add(bmp.getWidth() + "x" + bmp.getHeight());
        }

        @Override
        public void onCameraAutoFocus(boolean success) {
            mEvents.add("focus " + success);
        }

        @Override
        public void onCameraJpegPicture(int orientation, byte[] data) {
            mEvents.add("jpeg " + orientation + " " + (data != null));
        }
    };

    @Before
    public void setUp() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Sensor orientation 90 is what the JPEG callback reports as "jpeg 90".
        info.orientation = 90;
        // Camera 0, facing back, is registered before every test.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Camera capture through glReadPixels, the method of every device not listed for the faster ones. */
    @Test
    public void opensPreviewsTakesPictureTorchAndZoom() throws Exception {
        mSession = new CameraCaptureSession(RuntimeEnvironment.getApplication(), mCallback,
                CameraCaptureSession.CAPTURE_METHOD_GL_READ_PIXELS);
        mSession.open(0);
        Camera.Parameters params = (Camera.Parameters) next();
        // 640x480 at scale 0.5 gives the 320x240 frames asserted below.
        mSession.startPreview(640, 480, 0.5f);

        frame();
        assertEquals("320x240", next());

        mSession.takePicture();
        // mCamera belongs to the session's mThread, so the auto-focus result is raised on that
        // thread.
        onGLThread(() -> {
            Camera camera = (Camera) field(field(mSession, "mThread"), "mCamera");
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        });
        assertEquals("focus true", next());
        // The focus result must come before the picture.
        assertEquals("jpeg 90 true", next());

        mSession.setTorch(true);
        // Checking on the GL thread makes sure the torch change posted before it has run.
        onGLThread(() -> assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params.getFlashMode()));
        mSession.setTorch(false);
        onGLThread(() -> assertEquals(Camera.Parameters.FLASH_MODE_OFF, params.getFlashMode()));

        // Zoom 150 leaves the frame size at 320x240. Only sizes can be observed here.
        mSession.setZoom(150);
        frame();
        assertEquals("320x240", next());

        // A request after a frame redraws: the render callback hears the draw.
        mSession.setRenderCallback(new GpuRenderCallback() {
            @Override public void onRenderStart() {}
            @Override public void onPostRender(int width, int height) { mEvents.add("render " + width + "x" + height); }
            @Override public void onRenderStop() {}
        });
        // The render callback reports the full 640x480 preview size, not the scaled frame size.
        mSession.requestRender();
        assertEquals("render 640x480", next());
        // Every test ends the camera thread with quit().
        mSession.quit();
    }

    /** A front camera's picture orientation is mirrored within 0-359: sensor orientation 0 gives 0. */
    @Test
    public void frontCameraPictureWithOrientation0() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 0;
        // With sensor orientation 0, mirroring within 0-359 must give 0, not 360.
        ShadowCamera.addCameraInfo(1, info);
        mSession = new CameraCaptureSession(RuntimeEnvironment.getApplication(), mCallback,
                CameraCaptureSession.CAPTURE_METHOD_GL_READ_PIXELS);
        mSession.open(1);
        next();
        mSession.startPreview(640, 480, 0.5f);
        // takePicture(false) must give the JPEG with no focus event before it.
        mSession.takePicture(false);
        assertEquals("jpeg 0 true", next());
        mSession.quit();
    }

    /** The EGLImage method (listed devices) reads the frame through the gralloc buffer. */
    @Test
    public void previewsThroughEglImage() throws Exception {
        mSession = new CameraCaptureSession(RuntimeEnvironment.getApplication(), mCallback,
                CameraCaptureSession.CAPTURE_METHOD_EGL_IMAGE);
        mSession.open(0);
        next();
        // Scale 0.25 of 640x480 gives 160x120.
        mSession.startPreview(640, 480, 0.25f);
        frame();
        assertEquals("160x120", next());
        mSession.quit();
    }

    /**
     * release() during a preview ends it: a stopPreview and a render request after it leave the
     * camera thread running, and the camera opens and previews again.
     */
    @Test
    public void releaseDuringPreview() throws Exception {
        mSession = new CameraCaptureSession(RuntimeEnvironment.getApplication(), mCallback,
                CameraCaptureSession.CAPTURE_METHOD_GL_READ_PIXELS);
        mSession.open(0);
        next();
        mSession.startPreview(640, 480, 0.5f);
        // release() comes before stopPreview and requestRender. The open(0) that follows shows
        // neither stopped the camera thread.
        mSession.release();
        mSession.stopPreview();
        mSession.requestRender();

        mSession.open(0);
        next();
        mSession.startPreview(640, 480, 0.5f);
        frame();
        assertEquals("320x240", next());
        mSession.quit();
    }

    private Object next() throws InterruptedException {
        // Waits up to 10 s per callback. A null here means the callback never came.
        Object event = mEvents.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", event);
        return event;
    }

    /** Raises a frame on the camera's SurfaceTexture as its native side does. */
    private void frame() throws Exception {
        onGLThread(() -> {
            // Read on the GL thread, after the preview setup posted before it has run.
            SurfaceTexture texture = (SurfaceTexture) field(field(mSession, "mThread"), "mCameraTexture");
            // postEventFromNative is SurfaceTexture's private static hook for a new frame. It
            // takes a weak reference to the texture.
            Method post = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
            post.setAccessible(true);
            post.invoke(null, new WeakReference<>(texture));
        });
    }

    private interface Action {
        void run() throws Exception;
    }

    /** Runs the action on the camera thread after what was posted before, and waits for it. */
    private void onGLThread(Action action) throws Exception {
        BlockingQueue<Object> done = new LinkedBlockingQueue<>();
        // A throw is passed back through the queue, so the assert below shows it as a mismatch
        // instead of losing it on the other thread.
        mSession.runOnGLThread(() -> {
            try {
                action.run();
                done.add("ran");
            } catch (Throwable e) {
                done.add(e);
            }
        });
        assertEquals("ran", done.poll(10, TimeUnit.SECONDS));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
