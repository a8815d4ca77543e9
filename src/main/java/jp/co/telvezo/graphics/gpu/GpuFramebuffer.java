package jp.co.telvezo.graphics.gpu;

import android.opengl.GLES20;

/**
 * A framebuffer object drawing into an RGBA texture of its size.
 */
public class GpuFramebuffer {

    private final int mWidth;
    private final int mHeight;
    private int mTexture;
    private int mFramebuffer;

    public GpuFramebuffer(int width, int height) {
        mWidth = width;
        mHeight = height;

        mTexture = GpuUtils.createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        int[] names = new int[1];
        GLES20.glGenFramebuffers(1, names, 0);
        mFramebuffer = names[0];
        bind();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mTexture, 0);
        unbind();
        GpuUtils.checkGlError("GpuFramebuffer");
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getTextureName() {
        return mTexture;
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void close() {
        if (mFramebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[] { mFramebuffer }, 0);
            mFramebuffer = 0;
        }
        if (mTexture != 0) {
            GpuUtils.deleteTexture(mTexture);
            mTexture = 0;
        }
    }
}
