package jp.co.telvezo.android.framebuffer;

import android.graphics.Bitmap;

/**
 * フレームをBitmapとして提供するIFrameBuffer
 */
public interface IFrameBufferFromBitmap extends IFrameBuffer
{
    /**
     * Reports whether the bitmap has changed.
     */
    boolean isDirty();
    Bitmap getBitmap();
}
