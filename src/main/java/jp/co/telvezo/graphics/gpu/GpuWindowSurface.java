package jp.co.telvezo.graphics.gpu;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface over a Surface (such as an ImageReader's) or a SurfaceTexture. Each
 * swapBuffers hands the drawn frame to its consumer.
 */
public class GpuWindowSurface {

    private final GpuContext mContext;
    private EGLSurface mEglSurface;
    private Surface mSurface;
    private final boolean mReleaseSurface;

    /**
     * @param releaseSurface true: release() also releases the Surface
     */
    public GpuWindowSurface(GpuContext context, Surface surface, boolean releaseSurface) {
        mContext = context;
        mEglSurface = context.createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public GpuWindowSurface(GpuContext context, SurfaceTexture surfaceTexture) {
        mContext = context;
        mEglSurface = context.createWindowSurface(surfaceTexture);
        mReleaseSurface = false;
    }

    public void makeCurrent() {
        mContext.makeCurrent(mEglSurface);
    }

    public boolean swapBuffers() {
        return mContext.swapBuffers(mEglSurface);
    }

    public void release() {
        if (mEglSurface != null) {
            mContext.releaseSurface(mEglSurface);
            mEglSurface = null;
        }
        if (mReleaseSurface && mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
    }
}
