package jp.co.telvezo.graphics.gpu;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES 2 helpers. Quads are 4 two-float vertices in triangle-strip order: bottom-left,
 * bottom-right, top-left, top-right.
 */
public final class GpuUtils {

    private static final String TAG = GpuUtils.class.getSimpleName();

    private GpuUtils() {
    }

    /**
     * Logs every pending GL error.
     */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static void clearColorBuffer() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static FloatBuffer createVertices(float scaleX, float scaleY) {
        return createFloatBuffer(new float[] {
                -scaleX, -scaleY,
                scaleX, -scaleY,
                -scaleX, scaleY,
                scaleX, scaleY
        });
    }

    public static FloatBuffer createVerticesWithPreserveAspectRatioAndFill(int dstWidth, int dstHeight,
            int srcWidth, int srcHeight, float sizeFactor) {
        PointF scale = GpuFillMode.PreserveAspectRatioAndFill.getScale(dstWidth, dstHeight, srcWidth, srcHeight);
        return createVertices(scale.x * sizeFactor, scale.y * sizeFactor);
    }

    /**
     * The texture coordinates of a whole image for createVertices' order.
     */
    public static FloatBuffer getDefaultImageVertices() {
        return createFloatBuffer(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });
    }

    static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * A new texture bound to target, with linear filtering and edges clamped.
     */
    static int createTexture(int target) {
        int[] names = new int[1];
        GLES20.glGenTextures(1, names, 0);
        GLES20.glBindTexture(target, names[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("createTexture");
        return names[0];
    }

    static void deleteTexture(int name) {
        GLES20.glDeleteTextures(1, new int[] { name }, 0);
    }
}
