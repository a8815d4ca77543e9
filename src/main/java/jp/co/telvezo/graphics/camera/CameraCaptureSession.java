/*
 * Runs an android.hardware.Camera on a dedicated looper thread that owns an EGL context, and turns
 * each preview frame into a Bitmap for a Callback while optionally mirroring it to a display
 * surface. The public methods only post messages through CameraHandler, and CameraThread carries
 * them out one at a time, so the camera, the GL objects and the capture state are touched on that
 * thread alone. Each frame goes from the camera's SurfaceTexture into an OES texture and is drawn
 * rotated and zoomed into a back framebuffer. From there it goes to the optional rendering surface
 * and to one of three capture targets fixed at construction: glReadPixels on an offscreen surface,
 * an EGL image over a graphic buffer, or an ImageReader. Calls take effect in the order open,
 * startPreview, then pause, resume or stopPreview, then release and quit; startPreview without an
 * open camera is ignored.
 */
package jp.co.telvezo.graphics.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.telvezo.graphics.BitmapUtils;
import jp.co.telvezo.graphics.gpu.GpuContext;
import jp.co.telvezo.graphics.gpu.GpuFillMode;
import jp.co.telvezo.graphics.gpu.GpuFramebuffer;
import jp.co.telvezo.graphics.gpu.GpuOesTexture;
import jp.co.telvezo.graphics.gpu.GpuOffscreenSurface;
import jp.co.telvezo.graphics.gpu.GpuRenderCallback;
import jp.co.telvezo.graphics.gpu.GpuRotationMode;
import jp.co.telvezo.graphics.gpu.GpuSimpleProgram;
import jp.co.telvezo.graphics.gpu.GpuUtils;
import jp.co.telvezo.graphics.gpu.GpuWindowSurface;
import jp.co.telvezo.graphics.hardware.EGLImage;
import jp.co.telvezo.graphics.hardware.GraphicBuffer;

public class CameraCaptureSession {

    /**
     * Read on the caller's thread when takePicture is called and sent with that message, so a
     * change affects only later pictures.
     */
    private boolean mShutterSoundEnabled = true;

    private static final String TAG = CameraCaptureSession.class.getSimpleName();

    /**
     * CAPTURE_METHOD_NONE is what chooseCaptureMethod returns below API 14; the constructor
     * rejects any negative value, so only 0 to 2 reach the camera thread.
     */
    public static final int CAPTURE_METHOD_NONE = -1;
    public static final int CAPTURE_METHOD_GL_READ_PIXELS = 0;
    public static final int CAPTURE_METHOD_EGL_IMAGE = 1;
    public static final int CAPTURE_METHOD_IMAGE_READER = 2;

    /**
     * Every method here is called on the camera thread: the handler and the image listener run
     * there, and Camera callbacks go to the looper of the thread that opened the camera, which is
     * that same thread.
     */
    public interface Callback {
        void onCameraOpenFailed(Exception exn);
        /**
         * Receives the camera's current parameters before they are applied; changes made here, the
         * preview size included, take effect because openCamera writes the object back and then
         * reads the preview size from it.
         */
        void onCameraConfigure(Camera.Parameters params);
        /**
         * The Bitmap belongs to the camera thread, is refilled by later frames and is recycled
         * when GL resources are released, so a receiver that keeps pixels must copy them.
         */
        void onCameraPreviewFrame(Bitmap bmp);
        void onCameraAutoFocus(boolean success);
        /**
         * orientation is the display orientation at the moment the JPEG arrives, mirrored for a
         * front-facing camera.
         */
        void onCameraJpegPicture(int orientation, byte[] data);
    }

    /**
     * Blocks until the camera thread has built its GL context and handler, so getHandler never
     * returns null after construction. A negative captureMethod throws before any thread is
     * started.
     */
    public CameraCaptureSession(final Context context, final Callback callback, int captureMethod) {
        if (captureMethod < 0) {
            throw new RuntimeException("Invalid captureMethod");
        }

        mThread = new CameraThread(context, callback, captureMethod);
        mThread.setName(TAG);
        mThread.start();
        mThread.waitUntilReady();
    }

    public CameraCaptureSession(final Context context, final Callback callback) {
        // Below API 14 chooseCaptureMethod returns CAPTURE_METHOD_NONE, which the three-argument
        // constructor rejects with an exception.
        this(context, callback, chooseCaptureMethod());
    }

    /**
     * Picks the capture path from the device: a fixed list of model and manufacturer pairs gets
     * the EGL image path, API 19 and up otherwise gets ImageReader, and the rest fall back to
     * glReadPixels. Order matters: the first list is checked before the API 19 test, so those
     * devices use EGL images even on newer releases, while the second list applies only below API
     * 19.
     */
    private static int chooseCaptureMethod() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CAPTURE_METHOD_NONE;
        }

        if ("Nexus 4".equals(Build.MODEL) && "LGE".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("Nexus 5".equals(Build.MODEL) && "LGE".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("AOSP on HammerHead".equals(Build.MODEL) && "LGE".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SO-02E".equals(Build.MODEL) && "Sony".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SO-03F".equals(Build.MODEL) && "Sony".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SO-04F".equals(Build.MODEL) && "Sony".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SH-01G".equals(Build.MODEL) && "SHARP".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SH-04G".equals(Build.MODEL) && "SHARP".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("P01MA".equals(Build.MODEL) && "asus".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return CAPTURE_METHOD_IMAGE_READER;
        }

        if ("SC-03D".equals(Build.MODEL) && "samsung".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SC-06D".equals(Build.MODEL) && "samsung".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SC-03E".equals(Build.MODEL) && "samsung".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SCL21".equals(Build.MODEL) && "samsung".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SC-04E".equals(Build.MODEL) && "samsung".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }

        if ("SO-02D".equals(Build.MODEL) && "Sony Ericsson".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SO-03D".equals(Build.MODEL) && "Sony Ericsson".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SO-04D".equals(Build.MODEL) && "Sony".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SO-05D".equals(Build.MODEL) && "Sony".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SO-01E".equals(Build.MODEL) && "Sony".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SO-02E".equals(Build.MODEL) && "Sony".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SO-04E".equals(Build.MODEL) && "Sony".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SO-01F".equals(Build.MODEL) && "Sony".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SO-02F".equals(Build.MODEL) && "Sony".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }

        if ("SH-01E".equals(Build.MODEL) && "SHARP".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SH-02E".equals(Build.MODEL) && "SHARP".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SH-04E".equals(Build.MODEL) && "SHARP".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SH-07D".equals(Build.MODEL) && "SHARP".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SH-09D".equals(Build.MODEL) && "SHARP".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SH-10D".equals(Build.MODEL) && "SHARP".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SH-06E".equals(Build.MODEL) && "SHARP".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SH-01F".equals(Build.MODEL) && "SHARP".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SH-07E".equals(Build.MODEL) && "SHARP".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }
        if ("SH-02F".equals(Build.MODEL) && "SHARP".equals(Build.MANUFACTURER)) {
            return CAPTURE_METHOD_EGL_IMAGE;
        }

        // Reached only below API 19 by devices in neither list.
        return CAPTURE_METHOD_GL_READ_PIXELS;
    }

    public int getCaptureMethod() {
        return mThread.getCaptureMethod();
    }

    /**
     * True for the two paths whose draw does not call glReadPixels on every frame.
     */
    public boolean isFaster() {
        switch (getCaptureMethod()) {
            case CAPTURE_METHOD_EGL_IMAGE:
            case CAPTURE_METHOD_IMAGE_READER:
                return true;
            default:
                return false;
        }
    }

    public void setShutterSoundEnabled(boolean enabled) {
        mShutterSoundEnabled = enabled;
    }

    public Handler getHandler() {
        return mThread.getHandler();
    }

    /**
     * The action is queued behind any commands already sent and runs on the camera thread.
     */
    public void runOnGLThread(final Runnable action) {
        getHandler().post(action);
    }

    /**
     * Posts the quit message and waits for the thread to finish its teardown after the loop ends.
     * An interrupt while joining is only logged, and mThread is cleared either way, which turns
     * the null-checked methods below into no-ops.
     */
    public void quit() {
        if (mThread == null) {
            return;
        }

        mThread.getHandler().sendQuit();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mThread = null;
    }

    /**
     * Opening is asynchronous; failures arrive through onCameraOpenFailed on the camera thread,
     * and an open while a camera is already held is ignored.
     */
    public void open(int cameraId) {
        if (mThread == null) {
            return;
        }
        mThread.getHandler().sendOpen(cameraId);
    }

    public void release() {
        if (mThread == null) {
            return;
        }
        mThread.getHandler().sendRelease();
    }

    /**
     * width and height size the back framebuffer every frame is first drawn into; scale shrinks
     * that size for the Bitmap given to onCameraPreviewFrame. Ignored unless a camera is open and
     * no preview is running.
     */
    public void startPreview(int width, int height, float scale) {
        if (mThread == null) {
            return;
        }
        mThread.getHandler().sendStartPreview(width, height, scale);
    }

    /**
     * Also frees all GL preview resources, so a later startPreview rebuilds them; pausePreview
     * keeps them.
     */
    public void stopPreview() {
        if (mThread == null) {
            return;
        }
        mThread.getHandler().sendStopPreview();
    }

    public void resumePreview() {
        if (mThread == null) {
            return;
        }
        mThread.getHandler().sendResumePreview();
    }

    public void pausePreview() {
        if (mThread == null) {
            return;
        }
        mThread.getHandler().sendPausePreview();
    }

    /**
     * Only multiples of 90 are kept; any other value restores the orientation computed when the
     * preview started.
     */
    public void setDisplayOrientation(int orientation) {
        if (mThread == null) {
            return;
        }
        mThread.getHandler().sendSetDisplayOrientation(orientation);
    }

    /**
     * Sets the scale, in percent, applied to the preview image when rendering (100 = unscaled).
     */
    public void setZoom(int percentage) {
        if (mThread == null) {
            return;
        }
        mThread.getHandler().sendSetZoom(percentage);
    }

    /**
     * Valid only before quit: this and the following methods use mThread without a null check.
     */
    public void setTorch(boolean on) {
        mThread.getHandler().sendSetTorch(on);
    }

    public void takePicture() {
        takePicture(true);
    }

    /**
     * The current shutter-sound setting is captured here and carried in the message.
     */
    public void takePicture(boolean autoFocus) {
        mThread.getHandler().sendTakePicture(mShutterSoundEnabled, autoFocus);
    }

    /**
     * A null surface or a non-positive size removes the display target; frames are still captured.
     */
    public void setRenderingTarget(final SurfaceTexture surface, final int width, final int height) {
        mThread.getHandler().sendSetRenderingTarget(surface, width, height);
    }

    public void setRenderCallback(final GpuRenderCallback callback) {
        mThread.getHandler().sendSetRenderCallback(callback);
    }

    /**
     * Throttles redraw requests to at most one per 16 ms of uptime; calls inside the window are
     * dropped, not deferred. With requests at 100, 110 and 116 ms, only those at 100 and 116 send
     * a message.
     */
    private long mRequestRenderTime;
    public void requestRender() {
        long t = SystemClock.uptimeMillis();
        if (t - mRequestRenderTime >= 16) {
            mRequestRenderTime = t;
            mThread.getHandler().sendRequestRender();
        }
    }

    private static void LOGD(String fmt, Object... args) {
        Log.d(TAG, String.format(fmt, args));
    }

    /**
     * Owns the camera, the GL context and every GL object. All its private methods run on this
     * thread through CameraHandler, so its fields need no locking, except mReady, which the
     * constructor's thread waits on under mStartLock.
     */
    @SuppressLint("NewApi")
    private static class CameraThread extends Thread {
        private final Object mStartLock = new Object();
        private final Callback mCallback;
        private final int mCaptureMethod;
        private final WindowManager mWM;

        private boolean mReady = false;
        private CameraHandler mHandler;

        private GpuContext mGpuContext;
        private int mCameraId;
        private Camera mCamera;
        private int mCameraPreviewWidth;
        private int mCameraPreviewHeight;
        /**
         * Zoom in percent; 100 draws the preview at its fitted size.
         */
        private int mSizePercent = 100;

        private GpuFramebuffer mBackFramebuffer;
        private GpuSimpleProgram mProgram;

        /**
         * Destination of every captured frame; its size is the preview size times scale, rounded
         * down to a multiple of 4.
         */
        private Bitmap mBitmap = null;

        // for GL_READ_PIXELS
        private GpuOffscreenSurface mOffscreenSurface;
        private ByteBuffer mBuffer;
        /**
         * GL_BGRA or GL_RGBA: the format glReadPixels is called with and that copyPixelsToBitmap
         * is told to expect.
         */
        private int mColorFormat;

        // for EGL_IMAGE
        private GpuFramebuffer mFramebuffer;
        private EGLImage mImage = null;

        // for IMAGE_READER
        private android.media.ImageReader mImageReader;
        private GpuWindowSurface mWindowSurface;

        private GpuOesTexture mTexture;
        private GpuSimpleProgram mTextureProgram;
        private SurfaceTexture mCameraTexture;
        /**
         * Computed from the camera and the display at startPreview; setDisplayOrientation falls
         * back to it.
         */
        private int mDisplayOrientationDefault;
        private int mDisplayOrientation;
        private boolean mIsFacing;

        /**
         * Non-null while a picture or an autofocus request is in flight; each one blocks
         * overlapping requests of its kind.
         */
        private Camera.PictureCallback mJpegPictureCallback;
        private Camera.AutoFocusCallback mAutoFocusCallback;

        private int mRenderingWidth;
        private int mRenderingHeight;
        private GpuWindowSurface mRenderingSurface;
        private float[] mRenderingProjectionMatrix = new float[16];

        private GpuRenderCallback mRenderCallback;

        public CameraThread(final Context context,
                            final Callback callback,
                            int captureMethod) {
            mCallback = callback;
            mCaptureMethod = captureMethod;
            mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        public int getCaptureMethod() {
            return mCaptureMethod;
        }

        /**
         * Reads a single GL integer state value through a one-element array.
         */
        private int glGetInteger(int pname) {
            final int[] values = new int[1];
            GLES20.glGetIntegerv(pname, values, 0);
            return values[0];
        }

        /**
         * The order here is a contract: the looper exists before the handler that binds to it, and
         * the context and a current 1x1 surface exist before mReady is published, so the waiting
         * constructor sees a usable thread.
         */
        @Override
        public void run() {
            Looper.prepare();

            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // A recordable config and an attempt at ES 3 only on API 18 and up; older releases
                // get default flags.
                flags = GpuContext.FLAG_RECORDABLE | GpuContext.FLAG_TRY_GLES3;
            }
            mGpuContext = new GpuContext(null, flags);
            // A 1x1 placeholder surface gives the context something to be current on; it lives
            // until the loop ends.
            GpuOffscreenSurface s = new GpuOffscreenSurface(mGpuContext, 1, 1);
            s.makeCurrent();

            mHandler = new CameraHandler(this);
            synchronized (mStartLock) {
                mReady = true;
                mStartLock.notify();
            }
            LOGD("loop start.");
            // Runs until quit() stops the looper; everything after this is teardown on the same
            // thread.
            Looper.loop();
            LOGD("loop done.");

            // Teardown goes from users to providers: the render callback is told first, then the
            // camera and its GL objects go, then the display surface, the placeholder surface and
            // finally the context they all belong to.
            if (mRenderCallback != null) {
                mRenderCallback.onRenderStop();
            }
            releaseCamera();
            releaseGl();

            if (mRenderingSurface != null) {
                mRenderingSurface.release();
                mRenderingSurface = null;
            }
            s.release();

            mGpuContext.release();
            mGpuContext = null;

            synchronized (mStartLock) {
                mReady = false;
            }
        }

        /**
         * Called from the constructor's thread; the loop guards against spurious wakeups, and an
         * interrupt is logged while the wait goes on.
         */
        private void waitUntilReady() {
            synchronized (mStartLock) {
                while (!mReady) {
                    try {
                        mStartLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private CameraHandler getHandler() {
            return mHandler;
        }

        /**
         * Looper.quit discards any messages still queued behind MSG_QUIT, so they are never
         * handled.
         */
        private void quit() {
            LOGD("quit");

            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }

        /**
         * An already open camera wins: a call with a different cameraId is ignored rather than
         * switching cameras.
         */
        private void openCamera(int cameraId) {
            if (mCamera != null) {
                LOGD("camera is already opened.");
                return;
            }

            Camera cam;
            try {
                // Camera.open throws RuntimeException when the camera is in use or unavailable and
                // may return null; both are reported and leave mCamera null.
                cam = Camera.open(cameraId);
            } catch (RuntimeException e) {
                e.printStackTrace();
                mCallback.onCameraOpenFailed(e);
                return;
            }
            if (cam == null) {
                mCallback.onCameraOpenFailed(new RuntimeException("Camera#open() failed."));
                return;
            }

            Camera.Parameters params = cam.getParameters();
            mCallback.onCameraConfigure(params); // setup parameters
            cam.setParameters(params); // set parameters

            // Set only after setParameters returns, so a non-null mCamera means the configured
            // parameters were applied.
            mCameraId = cameraId;
            mCamera = cam;
            // Read from the configured parameters, so a preview size chosen in onCameraConfigure
            // is the one used for aspect-ratio math while rendering.
            Camera.Size size = params.getPreviewSize();
            mCameraPreviewWidth = size.width;
            mCameraPreviewHeight = size.height;
        }

        private void releaseCamera() {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                // A preview ends with its camera, so its GL resources go too and no preview counts
                // as started without a camera.
                releaseGl();
            }
        }

        /**
         * For each capture method, startPreviewImpl creates the matching one of these and
         * releaseGl nulls it, so this reports whether GL preview resources exist.
         */
        private boolean isPreviewStarted() {
            return mOffscreenSurface != null || mImage != null || mWindowSurface != null;
        }

        private void startPreview(int width, int height, float scale) {
            if (mCamera == null) {
                LOGD("camera is not opened.");
                return;
            }

            if (isPreviewStarted()) {
                LOGD("preview is already started.");
                return;
            }

            // The GL objects created by startPreviewImpl need a current context; this temporary
            // 1x1 surface supplies one while it runs.
            GpuOffscreenSurface s = new GpuOffscreenSurface(mGpuContext, 1, 1);
            s.makeCurrent();
            startPreviewImpl(width, height, scale);
            s.release();
        }

        /**
         * Builds the pipeline for one preview: the back framebuffer at width x height, the
         * programs, the Bitmap, the OES texture fed by the camera, then the objects for the chosen
         * capture method; last it attaches the camera and starts it.
         */
        private void startPreviewImpl(int width, int height, float scale) {
            mBackFramebuffer = new GpuFramebuffer(width, height);

            mProgram = new GpuSimpleProgram();

            int frameWidth;
            int frameHeight;

            // Example: scale 0.5 with width 1002 gives 501, which the mask below turns into 500.
            // scale times width and height must each be at least 4, or the mask yields 0 and
            // createBitmap rejects it.
            frameWidth = (int) (scale * width);
            frameHeight = (int) (scale * height);

            // Clearing the low two bits rounds down to a multiple of 4.
            frameWidth &= ~3;
            frameHeight &= ~3;

            mBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);

            mTexture = new GpuOesTexture();

            mTextureProgram = new GpuSimpleProgram(true);

            // The SurfaceTexture is bound to the OES texture, so each frame the camera delivers
            // can be latched into it by updateTexImage.
            mCameraTexture = new SurfaceTexture(mTexture.getName());
            mCameraTexture.setOnFrameAvailableListener(
                    new SurfaceTexture.OnFrameAvailableListener() {
                        @Override
                        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                            // The listener may fire on another thread; posting to the handler
                            // moves updateTexImage and drawing onto this thread, where the GL
                            // context lives.
                            mHandler.sendFrameAvailable();
                        }
                    });

            if (mCaptureMethod == CAPTURE_METHOD_GL_READ_PIXELS) {
                mOffscreenSurface = new GpuOffscreenSurface(mGpuContext,
                            frameWidth, frameHeight);
                mOffscreenSurface.makeCurrent();

                // Four bytes per pixel, tightly packed, for a frame the size of the Bitmap.
                mBuffer = ByteBuffer.allocateDirect(frameWidth * frameHeight * 4);
                mBuffer.order(ByteOrder.LITTLE_ENDIAN);

                // The implementation may advertise a second readable format besides GL_RGBA with
                // GL_UNSIGNED_BYTE; BGRA is used only when it comes with unsigned bytes, and
                // otherwise the RGBA pair that ES 2.0 always accepts is used.
                int format = glGetInteger(GLES20.GL_IMPLEMENTATION_COLOR_READ_FORMAT);
                int type = glGetInteger(GLES20.GL_IMPLEMENTATION_COLOR_READ_TYPE);
                if (format == GLES11Ext.GL_BGRA && type == GLES20.GL_UNSIGNED_BYTE) {
                    mColorFormat = GLES11Ext.GL_BGRA;
                } else {
                    mColorFormat = GLES20.GL_RGBA;
                }
            }
            else if (mCaptureMethod == CAPTURE_METHOD_EGL_IMAGE) {
                mFramebuffer = new GpuFramebuffer(frameWidth, frameHeight);

                // The GraphicBuffer is paired with the framebuffer's texture through mImage; draw
                // renders into mFramebuffer and reads the pixels back with mImage.copyInto.
                GraphicBuffer g = GraphicBuffer.createForReadFromTextureRGBA(
                        frameWidth, frameHeight);
                mImage = new EGLImage(g, mFramebuffer.getTextureName());
            }
            else if (mCaptureMethod == CAPTURE_METHOD_IMAGE_READER) {
                // At most two images can be acquired at once; each one is closed after copying so
                // the reader can keep producing.
                final int MAX_IMAGES = 2;
                mImageReader = ImageReader.newInstance(frameWidth, frameHeight,
                        PixelFormat.RGBA_8888, MAX_IMAGES);
                mImageReader.setOnImageAvailableListener(
                        new ImageReader.OnImageAvailableListener() {
                            @Override
                            public void onImageAvailable(ImageReader reader) {
                                // acquireLatestImage skips older queued frames, so a slow listener
                                // sees only the newest one; null means nothing new was queued.
                                Image image = reader.acquireLatestImage();
                                if (image == null) {
                                    return;
                                }

                                try {
                                    int w = image.getWidth();
                                    int h = image.getHeight();
                                    Image.Plane plane = image.getPlanes()[0];
                                    ByteBuffer buffer = plane.getBuffer();
                                    // Rows may be padded beyond width*4 bytes, so the row stride,
                                    // not the width, tells the copy where each row starts.
                                    int rowStride = plane.getRowStride();
                                    if (mBitmap != null) {
                                        // A frame whose size differs from the Bitmap is dropped
                                        // instead of copied.
                                        if (mBitmap.getWidth() == w && mBitmap.getHeight() == h) {
                                            BitmapUtils.copyPixelsToBitmap(mBitmap, buffer, rowStride, true, GLES20.GL_RGBA);
                                            mCallback.onCameraPreviewFrame(mBitmap);
                                        }
                                    }
                                } finally {
                                    // Closing in finally returns the image to the reader even if
                                    // the copy or the callback throws.
                                    image.close();
                                }
                            }
                        }, mHandler);
                // Drawing to this window surface and swapping its buffers is what queues an image
                // to the reader.
                mWindowSurface = new GpuWindowSurface(mGpuContext, mImageReader.getSurface(), false);
                mWindowSurface.makeCurrent();
            }

            GLES20.glViewport(0, 0, width, height);

            mDisplayOrientationDefault = CameraUtils.getDisplayOrientation(mCameraId, mWM);
            mDisplayOrientation = mDisplayOrientationDefault;

            mIsFacing = CameraUtils.isFacingCamera(mCameraId);

            try {
                mCamera.setPreviewTexture(mCameraTexture);
            } catch (IOException e) {
                // Rethrown unchecked, so it propagates out of handleMessage on this thread.
                throw new RuntimeException(e);
            }
            mCamera.startPreview();
        }

        /**
         * releaseGl runs even when no preview was started, and leaves no surface current.
         */
        private void stopPreview() {
            if (isPreviewStarted()) {
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.stopPreview();
            }

            releaseGl();
        }

        /**
         * Pause and resume only stop and start the camera's stream; GL resources and the Bitmap
         * stay allocated, and renders requested meanwhile reuse the last latched frame.
         */
        private void resumePreview() {
            if (isPreviewStarted()) {
                mCamera.startPreview();
            }
        }

        private void pausePreview() {
            if (isPreviewStarted()) {
                mCamera.stopPreview();
            }
        }

        /**
         * Takes effect on the next drawn frame as sizeFactor in renderToBackFramebuffer: 150
         * becomes 1.5.
         */
        private void setZoom(int sizePercent) {
            mSizePercent = sizePercent;
        }

        /**
         * A camera without a torch ignores the request.
         */
        private void setTorch(boolean on) {
            if (CameraUtils.hasTorch(mCamera)) {
                if (on) {
                    CameraUtils.turnOnLight(mCamera);
                }
                else {
                    CameraUtils.turnOffLight(mCamera);
                }
            }
        }

        /**
         * Autofocus runs first only when it is requested and the camera's parameters report
         * support for it; otherwise the picture is taken right away.
         */
        private void takePicture(boolean shutterSound, boolean focus) {
            boolean hasAutoFocus = CameraUtils.hasAutoFocus(mCamera.getParameters());
            if (focus && hasAutoFocus) {
                takePictureOnFocus(shutterSound);
            }
            else {
                takePictureNow(shutterSound);
            }
        }

        private void setDisplayOrientation(int degrees) {
            // Java's % keeps the sign, so -90 and 450 pass as well as 0 to 270, while 45 falls
            // back to the default.
            if (degrees % 90 == 0) {
                mDisplayOrientation = degrees;
            }
            else {
                mDisplayOrientation = mDisplayOrientationDefault;
            }
        }

        private void takePictureNow(boolean shutterSound) {
            // A picture still in flight blocks a new one; the request is logged and dropped.
            if (mJpegPictureCallback != null) {
                Log.w(TAG, "already taking picture now.");
                return;
            }
            mJpegPictureCallback = new Camera.PictureCallback() {
                // Front-facing angles are mirrored. For example, 90 becomes 270, and 0 stays 0.
                private int getJpegOrientation(int degrees) {
                    if (mIsFacing) {
                        return (360 - degrees) % 360;
                    }
                    return degrees;
                }

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    try {
                        // The orientation is read when the JPEG arrives, so a
                        // setDisplayOrientation handled after takePicture but before delivery is
                        // reflected.
                        int orientation = getJpegOrientation(mDisplayOrientation);
                        mCallback.onCameraJpegPicture(orientation, data);
                    }
                    finally {
                        // Cleared in finally so a throwing callback still allows the next picture.
                        mJpegPictureCallback = null;
                    }
                }
            };
            // mShutterCallback itself does nothing; the only thing shutterSound changes is whether
            // a shutter callback is passed at all.
            mCamera.takePicture(shutterSound ? mShutterCallback : null, null, mJpegPictureCallback);
        }

        private void takePictureOnFocus(final boolean shutterSound) {
            // While focusing, a second request is dropped; once focus succeeds, the picture goes
            // through takePictureNow, which has its own guard.
            if (mAutoFocusCallback != null) {
                Log.w(TAG, "already taking picture now.");
                return;
            }
            mAutoFocusCallback = new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    try {
                        mCallback.onCameraAutoFocus(success);
                        // On failed focus the result is reported and no picture is taken.
                        if (success) {
                            mCamera.autoFocus(null);
                            takePictureNow(shutterSound);
                        }
                    }
                    finally {
                        mAutoFocusCallback = null;
                    }
                }
            };
            mCamera.autoFocus(mAutoFocusCallback);
        }

        private final Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };

        /**
         * Frames that arrive after stopPreview find no preview resources and are dropped, since
         * mCameraTexture was released with them.
         */
        private void frameAvailable() {
            if (isPreviewStarted()) {
                mCameraTexture.updateTexImage();
                draw();
            }
        }

        /**
         * The first call with a valid surface creates the window surface; later valid calls only
         * update the stored size and projection and keep the existing window surface.
         */
        private void setRenderingTarget(final SurfaceTexture surface, final int width, final int height) {
            if ((surface == null || width <= 0 || height <= 0)) {
                if (mRenderingSurface != null) {
                    Log.d(TAG, "release rendering surface...");
                    mRenderingSurface.release();
                    mRenderingSurface = null;
                }
            }

            if (surface != null && width > 0 && height > 0) {
                if (mRenderingSurface == null) {
                    Log.d(TAG, String.format("create rendering surface(%dx%d)...", width, height));
                    mRenderingSurface = new GpuWindowSurface(mGpuContext, surface);
                }
                else {
                    Log.d(TAG, String.format("change rendering size(%dx%d)...", width, height));
                }

                mRenderingWidth = width;
                mRenderingHeight = height;

                Matrix.orthoM(mRenderingProjectionMatrix, 0,
                        0, width, 0, height, -1, 1);
            }
        }

        /**
         * Notifies the new callback at once; a null callback just removes the current one.
         */
        private void setRenderCallback(final GpuRenderCallback callback) {
            mRenderCallback = callback;
            if (mRenderCallback != null) {
                mRenderCallback.onRenderStart();
            }
        }

        /**
         * Releases consumers before what they read from, such as the window surface before its
         * ImageReader and the SurfaceTexture before its OES texture, and nulls each field so
         * repeated calls skip whatever is already gone.
         */
        private void releaseGl() {
            GpuUtils.checkGlError("releaseGl start");

            if (mWindowSurface != null) {
                mWindowSurface.release();
                mWindowSurface = null;
            }
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
            if (mImage != null) {
                mImage.close();
                mImage = null;
            }
            if (mFramebuffer != null) {
                mFramebuffer.close();
                mFramebuffer = null;
            }
            if (mBuffer != null) {
                mBuffer.clear();
                mBuffer = null;
            }
            if (mOffscreenSurface != null) {
                mOffscreenSurface.release();
                mOffscreenSurface = null;
            }
            if (mTextureProgram != null) {
                mTextureProgram.close();
                mTextureProgram = null;
            }
            if (mCameraTexture != null) {
                mCameraTexture.release();
                mCameraTexture = null;
            }
            if (mTexture != null) {
                mTexture.close();
                mTexture = null;
            }
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            if (mProgram != null) {
                mProgram.close();
                mProgram = null;
            }
            if (mBackFramebuffer != null) {
                mBackFramebuffer.close();
                mBackFramebuffer = null;
            }

            GpuUtils.checkGlError("releaseGl done");

            // Leaves no surface current; the next startPreview makes its own.
            mGpuContext.makeCurrentNothing();
        }

        /**
         * First pass of each frame: draws the camera's OES texture into the back framebuffer,
         * rotated for the display orientation, fitted with its aspect ratio kept and scaled by the
         * zoom factor.
         */
        private void renderToBackFramebuffer() {
            GpuUtils.checkGlError("draw start (back)");

            int width = mBackFramebuffer.getWidth();
            int height = mBackFramebuffer.getHeight();

            GLES20.glViewport(0, 0, width, height);
            mBackFramebuffer.bind();
            GpuUtils.clearColorBuffer();

            GpuRotationMode rotation = GpuRotationMode.fromDisplayOrientation(
                    mDisplayOrientation, mIsFacing);
            // When the rotation needs a swap, a 1280x720 preview counts as 720x1280, so the
            // fitting uses the rotated shape.
            int sourceWidth = rotation.needsSwapWidthAndHeight()
                    ? mCameraPreviewHeight : mCameraPreviewWidth;
            int sourceHeight = rotation.needsSwapWidthAndHeight()
                    ? mCameraPreviewWidth : mCameraPreviewHeight;
            float sizeFactor = mSizePercent / 100f;
            mTextureProgram.render(mTexture.getName(),
                    GpuUtils.createVerticesWithPreserveAspectRatioAndFill(
                            width, height, sourceWidth, sourceHeight, sizeFactor),
                    rotation.getTextureCoordinatesFloatBuffer());

            // The render callback draws while the back framebuffer is still bound, so its output
            // is part of both the displayed and the captured image.
            if (mRenderCallback != null) {
                mRenderCallback.onPostRender(width, height);
            }

            // Waits for all drawing into the back framebuffer to finish before the later passes
            // sample it.
            GLES20.glFinish();
            mBackFramebuffer.unbind();

            GpuUtils.checkGlError("draw done (back)");
        }

        private void renderToRenderingSurface() {
            // Skipped until setRenderingTarget has supplied a surface and a positive size.
            if (mRenderingSurface != null && mRenderingWidth > 0 && mRenderingHeight > 0) {
                GpuUtils.checkGlError("draw start (rendering)");

                int width = mRenderingWidth;
                int height = mRenderingHeight;
                GLES20.glViewport(0, 0, width, height);
                mRenderingSurface.makeCurrent();
                GpuUtils.clearColorBuffer();
                mProgram.render(mBackFramebuffer.getTextureName(),
                        createVertices(width, height), sTextureCoords);
                mRenderingSurface.swapBuffers();

                GpuUtils.checkGlError("draw done (rendering)");
            }
        }

        /**
         * Both later passes sample the back framebuffer's texture, so it is rendered first; the
         * viewport is then set to the Bitmap's size for the capture pass.
         */
        private void draw() {
            renderToBackFramebuffer();
            renderToRenderingSurface();

            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            GLES20.glViewport(0, 0, width, height);

            if (mCaptureMethod == CAPTURE_METHOD_GL_READ_PIXELS) {
                GpuUtils.checkGlError("draw start (off)");

                mOffscreenSurface.makeCurrent();
                GpuUtils.clearColorBuffer();
                mProgram.render(mBackFramebuffer.getTextureName(),
                        createVertices(width, height), sTextureCoords);
                mOffscreenSurface.swapBuffers();

                GpuUtils.checkGlError("draw done (off)");

                captureTexture();
            }
            else if (mCaptureMethod == CAPTURE_METHOD_EGL_IMAGE) {
                mFramebuffer.bind();
                GpuUtils.clearColorBuffer();
                mProgram.render(mBackFramebuffer.getTextureName(),
                        createVertices(width, height), sTextureCoords);
                // glFinish makes sure the GPU has written the buffer before copyInto reads it on
                // the CPU; copyInto's return value replaces mBitmap, so the callback gets whatever
                // Bitmap it returns.
                GLES20.glFinish();
                mBitmap = mImage.copyInto(mBitmap, true);
                mFramebuffer.unbind();

                mCallback.onCameraPreviewFrame(mBitmap);
            }
            else if (mCaptureMethod == CAPTURE_METHOD_IMAGE_READER) {
                GpuUtils.checkGlError("draw start (surface)");

                mWindowSurface.makeCurrent();
                GpuUtils.clearColorBuffer();
                mProgram.render(mBackFramebuffer.getTextureName(),
                        createVertices(width, height), sTextureCoords);
                // Swapping queues a frame to the ImageReader; the Bitmap is filled and delivered
                // later in onImageAvailable, not here.
                mWindowSurface.swapBuffers();

                GpuUtils.checkGlError("draw done (surface)");
            }
        }

        /**
         * Fits the back framebuffer's size into width x height with its aspect ratio kept and the
         * target filled, and returns quad vertices scaled by that factor.
         */
        private FloatBuffer createVertices(int width, int height) {
            PointF scale = GpuFillMode.PreserveAspectRatioAndFill.getScale(width, height,
                    mBackFramebuffer.getWidth(), mBackFramebuffer.getHeight());
            return GpuUtils.createVertices(scale.x, scale.y);
        }

        /**
         * Shared by every full-frame pass; plain image coordinates with no rotation, since
         * rotation is applied only in the first pass.
         */
        private static final FloatBuffer sTextureCoords = GpuUtils.getDefaultImageVertices();

        /**
         * Reads the current offscreen surface into mBuffer, then into mBitmap. Rewinding before
         * the read makes glReadPixels fill from byte 0, and rewinding after it makes the copy
         * start there too; the stride is width*4 because the rows are tightly packed.
         */
        private void captureTexture() {
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            ByteBuffer buffer = mBuffer;

            buffer.rewind();
            GLES20.glReadPixels(0, 0, width, height, mColorFormat, GLES20.GL_UNSIGNED_BYTE, buffer);
            GpuUtils.checkGlError("glReadPixels");

            buffer.rewind();
            BitmapUtils.copyPixelsToBitmap(mBitmap, buffer, width * 4, false, mColorFormat);

            mCallback.onCameraPreviewFrame(mBitmap);
        }
    }

    /**
     * Turns each public call into a message on the camera thread's queue, so commands run one at a
     * time in the order sent. Booleans travel as 1 or 0 in arg1 and arg2, the scale as a boxed
     * Float, and objects in obj.
     */
    private static class CameraHandler extends Handler {
        private static final int MSG_QUIT = -1;
        private static final int MSG_OPEN = 0;
        private static final int MSG_RELEASE = 1;
        private static final int MSG_START_PREVIEW = 2;
        private static final int MSG_STOP_PREVIEW = 3;
        private static final int MSG_RESUME_PREVIEW = 4;
        private static final int MSG_PAUSE_PREVIEW = 5;
        private static final int MSG_SET_ZOOM = 6;
        private static final int MSG_SET_TORCH = 7;
        private static final int MSG_TAKE_PICTURE = 8;
        private static final int MSG_SET_DISPLAY_ORIENTATION = 9;
        private static final int MSG_FRAME_AVAILABLE = -2;
        private static final int MSG_SET_RENDERING_TARGET = 10;
        private static final int MSG_SET_POST_RENDER_CALLBACK = 11;
        private static final int MSG_REQUEST_RENDER = 12;

        /**
         * Held weakly so queued messages do not keep the thread object reachable; once it is gone,
         * messages are dropped.
         */
        private final WeakReference<CameraThread> mThread;
        public CameraHandler(CameraThread thread) {
            mThread = new WeakReference<CameraThread>(thread);
        }

        public void sendQuit() {
            sendMessage(obtainMessage(MSG_QUIT));
        }

        public void sendOpen(int cameraId) {
            sendMessage(obtainMessage(MSG_OPEN, cameraId, 0));
        }

        public void sendRelease() {
            sendMessage(obtainMessage(MSG_RELEASE));
        }

        public void sendStartPreview(int width, int height, float scale) {
            // scale is autoboxed to Float here and unboxed in handleMessage.
            sendMessage(obtainMessage(MSG_START_PREVIEW, width, height, scale));
        }

        public void sendStopPreview() {
            sendMessage(obtainMessage(MSG_STOP_PREVIEW));
        }

        public void sendResumePreview() {
            sendMessage(obtainMessage(MSG_RESUME_PREVIEW));
        }

        public void sendPausePreview() {
            sendMessage(obtainMessage(MSG_PAUSE_PREVIEW));
        }

        public void sendSetZoom(int zoom) {
            sendMessage(obtainMessage(MSG_SET_ZOOM, zoom, 0));
        }

        public void sendSetTorch(boolean on) {
            sendMessage(obtainMessage(MSG_SET_TORCH, on ? 1 : 0, 0));
        }

        public void sendTakePicture(boolean shutterSound, boolean focus) {
            sendMessage(obtainMessage(MSG_TAKE_PICTURE, shutterSound ? 1 : 0, focus ? 1 : 0));
        }

        public void sendSetDisplayOrientation(int degrees) {
            sendMessage(obtainMessage(MSG_SET_DISPLAY_ORIENTATION, degrees, 0));
        }

        public void sendFrameAvailable() {
            sendMessage(obtainMessage(MSG_FRAME_AVAILABLE));
        }

        public void sendSetRenderingTarget(final SurfaceTexture surface,
                                           final int width,
                                           final int height) {
            sendMessage(obtainMessage(MSG_SET_RENDERING_TARGET, width, height, surface));
        }

        public void sendSetRenderCallback(final GpuRenderCallback callback) {
            sendMessage(obtainMessage(MSG_SET_POST_RENDER_CALLBACK, callback));
        }

        public void sendRequestRender() {
            sendMessage(obtainMessage(MSG_REQUEST_RENDER));
        }

        @Override
        public void handleMessage(Message msg) {
            CameraThread thread = mThread.get();
            if (thread == null) {
                LOGD("thread is already null.");
                return;
            }

            int what = msg.what;
            switch (what) {
                case MSG_QUIT:
                    thread.quit();
                    break;
                case MSG_OPEN:
                    thread.openCamera(msg.arg1);
                    break;
                case MSG_RELEASE:
                    thread.releaseCamera();
                    break;
                case MSG_START_PREVIEW:
                    thread.startPreview(msg.arg1, msg.arg2, (Float) msg.obj);
                    break;
                case MSG_STOP_PREVIEW:
                    thread.stopPreview();
                    break;
                case MSG_RESUME_PREVIEW:
                    thread.resumePreview();
                    break;
                case MSG_PAUSE_PREVIEW:
                    thread.pausePreview();
                    break;
                case MSG_SET_ZOOM:
                    thread.setZoom(msg.arg1);
                    break;
                case MSG_SET_TORCH:
                    thread.setTorch(msg.arg1 != 0);
                    break;
                case MSG_TAKE_PICTURE:
                    thread.takePicture(msg.arg1 != 0, msg.arg2 != 0);
                    break;
                case MSG_SET_DISPLAY_ORIENTATION:
                    thread.setDisplayOrientation(msg.arg1);
                    break;
                case MSG_FRAME_AVAILABLE:
                    thread.frameAvailable();
                    break;
                case MSG_SET_RENDERING_TARGET:
                    thread.setRenderingTarget((SurfaceTexture) msg.obj, msg.arg1, msg.arg2);
                    break;
                case MSG_SET_POST_RENDER_CALLBACK:
                    thread.setRenderCallback((GpuRenderCallback) msg.obj);
                    break;
                case MSG_REQUEST_RENDER:
                    // Redraws from whatever frame the OES texture last latched, without
                    // updateTexImage; ignored when no preview resources exist.
                    if (thread.isPreviewStarted()) {
                        thread.draw();
                    }
                    break;
                default:
                    LOGD("Unknown message (%d)", what);
                    break;
            }
        }
    }

    /**
     * Set in the constructor and cleared by quit; the null checks above treat null as already
     * quit.
     */
    private CameraThread mThread;
}
