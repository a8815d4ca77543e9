package jp.co.telvezo.graphics.gpu;

import java.nio.FloatBuffer;

/**
 * Rotation (clockwise, as Camera.setDisplayOrientation) of a camera image drawn into a
 * framebuffer, mirrored horizontally for front-facing cameras. The texture coordinates leave the
 * framebuffer's row 0 holding the top of the picture.
 */
public enum GpuRotationMode {
    NORMAL(0, false),
    ROTATION_90(90, false),
    ROTATION_180(180, false),
    ROTATION_270(270, false),
    NORMAL_MIRRORED(0, true),
    ROTATION_90_MIRRORED(90, true),
    ROTATION_180_MIRRORED(180, true),
    ROTATION_270_MIRRORED(270, true);

    private final boolean mSwapWidthAndHeight;
    private final FloatBuffer mTextureCoordinates;

    GpuRotationMode(int degrees, boolean mirrored) {
        mSwapWidthAndHeight = degrees % 180 != 0;
        // Corner (x, y) of the picture, in GpuUtils.createVertices order, samples the camera image
        // at (s, t); t = 0 is the image's first (top) row.
        float[] coords = new float[8];
        for (int i = 0; i < 4; i++) {
            float x = i % 2;
            float y = i / 2;
            float s = degrees == 0 ? x : degrees == 90 ? y : degrees == 180 ? 1 - x : 1 - y;
            float t = degrees == 0 ? y : degrees == 90 ? 1 - x : degrees == 180 ? 1 - y : x;
            coords[i * 2] = mirrored ? 1 - s : s;
            coords[i * 2 + 1] = t;
        }
        mTextureCoordinates = GpuUtils.createFloatBuffer(coords);
    }

    /**
     * @param degrees any multiple of 90, negative or 360 and more included
     */
    public static GpuRotationMode fromDisplayOrientation(int degrees, boolean isFrontFacing) {
        int normalized = ((degrees % 360) + 360) % 360;
        return values()[normalized / 90 + (isFrontFacing ? 4 : 0)];
    }

    public boolean needsSwapWidthAndHeight() {
        return mSwapWidthAndHeight;
    }

    public FloatBuffer getTextureCoordinatesFloatBuffer() {
        return mTextureCoordinates;
    }
}
