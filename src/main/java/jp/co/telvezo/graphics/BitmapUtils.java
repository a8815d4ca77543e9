package jp.co.telvezo.graphics;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Bitmap helpers for pixels read back from GL.
 */
public final class BitmapUtils {

    /** GL_BGRA_EXT: bytes B, G, R, A. Otherwise GL_RGBA: R, G, B, A. */
    private static final int GL_BGRA_EXT = 0x80E1;

    private BitmapUtils() {
    }

    /**
     * Copies 4-byte pixels (GL_RGBA or GL_BGRA_EXT order) into the whole of an ARGB_8888 bitmap.
     * Row y of src starts at y * rowStride. With flipVertical, the last row of src becomes the
     * bitmap's first. The buffer's position is not changed.
     */
    public static void copyPixelsToBitmap(Bitmap dst, ByteBuffer src, int rowStride,
            boolean flipVertical, int glFormat) {
        int width = dst.getWidth();
        int height = dst.getHeight();
        int red = glFormat == GL_BGRA_EXT ? 2 : 0;
        int blue = 2 - red;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = (flipVertical ? height - 1 - y : y) * rowStride;
            for (int x = 0; x < width; x++) {
                int p = row + x * 4;
                pixels[y * width + x] = (src.get(p + 3) & 0xff) << 24
                        | (src.get(p + red) & 0xff) << 16
                        | (src.get(p + 1) & 0xff) << 8
                        | (src.get(p + blue) & 0xff);
            }
        }
        dst.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
