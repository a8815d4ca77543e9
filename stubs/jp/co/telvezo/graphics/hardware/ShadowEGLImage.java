// Stand-in for the device natives of jp.co.telvezo.graphics.hardware.EGLImage: an image is the
// stand-in gralloc buffer (ShadowGraphicBuffer) it was made from, whose memory backs the texture on a
// device; copyInto reads that memory (RGBA rows) into the Bitmap.
package jp.co.telvezo.graphics.hardware;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLES20;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jp.co.telvezo.graphics.BitmapUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EGLImage.class)
public class ShadowEGLImage {

    private static final int EINVAL = -22;
    /** EGLImage.copyInto's COPY_INTO_RGBX_8888: the alpha byte is ignored, pixels come out opaque. */
    private static final int COPY_INTO_RGBX_8888 = 3;

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Long> sImages = new ConcurrentHashMap<>();

    @Implementation
    protected static long nativeCreate(long bufferHandle, int textureName) {
        if (ShadowGraphicBuffer.get(bufferHandle) == null || textureName == 0) {
            return 0;
        }
        long handle = sNextHandle.getAndIncrement();
        sImages.put(handle, bufferHandle);
        return handle;
    }

    @Implementation
    protected static void nativeClose(long handle) {
        sImages.remove(handle);
    }

    @Implementation
    protected static int nativeCopyInto(long eglImageHandle, Bitmap bitmap, boolean flipsVertical, int pixelFormat) {
        Long bufferHandle = sImages.get(eglImageHandle);
        ShadowGraphicBuffer.Buffer buffer = bufferHandle == null ? null : ShadowGraphicBuffer.get(bufferHandle);
        if (buffer == null || buffer.format != PixelFormat.RGBA_8888
                || bitmap.getWidth() != buffer.width || bitmap.getHeight() != buffer.height) {
            return EINVAL;
        }
        BitmapUtils.copyPixelsToBitmap(bitmap, buffer.pixels, buffer.width * 4, flipsVertical, GLES20.GL_RGBA);
        if (pixelFormat == COPY_INTO_RGBX_8888) {
            int[] pixels = new int[buffer.width * buffer.height];
            bitmap.getPixels(pixels, 0, buffer.width, 0, 0, buffer.width, buffer.height);
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] |= 0xff000000;
            }
            bitmap.setPixels(pixels, 0, buffer.width, 0, 0, buffer.width, buffer.height);
        }
        return 0;
    }
}
