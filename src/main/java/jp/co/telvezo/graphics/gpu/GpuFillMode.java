package jp.co.telvezo.graphics.gpu;

import android.graphics.PointF;

/**
 * How a source quad is laid over a target.
 */
public enum GpuFillMode {

    /** Keeps the source's aspect ratio and covers the whole target; the overhang is cut off. */
    PreserveAspectRatioAndFill;

    /**
     * Half extents, in normalized device coordinates, of the source quad on the target: one axis
     * is 1, the other 1 or more.
     */
    public PointF getScale(int dstWidth, int dstHeight, int srcWidth, int srcHeight) {
        float dst = (float) dstWidth / dstHeight;
        float src = (float) srcWidth / srcHeight;
        if (src > dst) {
            return new PointF(src / dst, 1.0f);
        }
        return new PointF(1.0f, dst / src);
    }
}
