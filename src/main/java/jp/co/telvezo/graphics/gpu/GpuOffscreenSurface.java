package jp.co.telvezo.graphics.gpu;

import android.opengl.EGLSurface;

/**
 * A pbuffer surface of a fixed size in the context's RGBA8888 config; glReadPixels reads it back.
 */
public class GpuOffscreenSurface {

    private final GpuContext mContext;
    private EGLSurface mSurface;

    public GpuOffscreenSurface(GpuContext context, int width, int height) {
        mContext = context;
        mSurface = context.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        mContext.makeCurrent(mSurface);
    }

    public boolean swapBuffers() {
        return mContext.swapBuffers(mSurface);
    }

    public void release() {
        if (mSurface != null) {
            mContext.releaseSurface(mSurface);
            mSurface = null;
        }
    }
}
