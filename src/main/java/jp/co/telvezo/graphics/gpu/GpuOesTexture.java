package jp.co.telvezo.graphics.gpu;

import android.opengl.GLES11Ext;

/**
 * An external (GL_TEXTURE_EXTERNAL_OES) texture, such as a SurfaceTexture fills with camera frames.
 */
public class GpuOesTexture {

    private int mName;

    public GpuOesTexture() {
        mName = GpuUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    public int getName() {
        return mName;
    }

    public void close() {
        if (mName != 0) {
            GpuUtils.deleteTexture(mName);
            mName = 0;
        }
    }
}
