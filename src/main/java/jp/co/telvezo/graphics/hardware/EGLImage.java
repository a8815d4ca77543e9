/*
 * Binds a GraphicBuffer to a GL texture through a native image handle and copies its pixels into
 * Bitmaps. The instance takes ownership of the buffer: close releases the native image, then
 * closes the buffer, and finalize calls close as a fallback.
 */
package jp.co.telvezo.graphics.hardware;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.Log;

public class EGLImage
{
	private static final String TAG = EGLImage.class.getSimpleName();

	private final long mHandle;

	private GraphicBuffer mBuffer;

	private boolean mIsClosed;


	public EGLImage(GraphicBuffer buffer, int textureName)
	{
		if (buffer == null)
			throw new IllegalArgumentException("buffer must be not null.");
		if (!buffer.isAlive())
			throw new IllegalArgumentException("buffer has already closed.");
		if (textureName == 0)
			throw new IllegalArgumentException("textureId must be not 0.");

		mHandle = nativeCreate(buffer.getHandle(), textureName);
		if (mHandle == 0)
			throw new RuntimeException("nativeCreate() failed.");
		// The buffer is stored only after native creation succeeds, so a failed construction
		// leaves it owned by the caller.
		mBuffer = buffer;
	}


	protected void finalize() throws Throwable
	{
		super.finalize();

		close();
	}

	public void close()
	{
		if (!mIsClosed)
		{
			nativeClose(mHandle);

			mBuffer.close();
			mBuffer = null;

			mIsClosed = true;
		}
	}


	public Bitmap copyInto(Bitmap bitmap, boolean flipsVertical)
	{
		if (mIsClosed)
			throw new IllegalStateException("already closed.");
		if (mBuffer.getFormat() != PixelFormat.RGBA_8888)
			throw new IllegalStateException("EGLImage format is not RGBA_8888.");

		boolean recycleRequired = false;

		// A missing or mismatched bitmap is replaced, and a caller's mismatched bitmap is recycled
		// first, so it must not be reused. For example, a 320x240 bitmap for a 640x480 buffer
		// yields a new 640x480 ARGB_8888 bitmap.
		if (bitmap == null
			|| bitmap.getConfig() != Bitmap.Config.ARGB_8888
			|| bitmap.getWidth() != mBuffer.getWidth()
			|| bitmap.getHeight() != mBuffer.getHeight()
		)
		{
			if (bitmap != null)
				bitmap.recycle();

			bitmap = Bitmap.createBitmap(mBuffer.getWidth(), mBuffer.getHeight(), Bitmap.Config.ARGB_8888);
			recycleRequired = true;
		}

		final int COPY_INTO_RGBX_8888 = 3;
		int result = nativeCopyInto(mHandle, bitmap, flipsVertical, COPY_INTO_RGBX_8888);
		if (result != 0)
		{
			Log.d(TAG, String.format("nativeCopyInto() failed(%d).", result));

			// Only a bitmap made here is recycled on failure; a caller's matching bitmap stays
			// usable, though null is returned.
			if (recycleRequired)
				bitmap.recycle();
			bitmap = null;
		}

		return bitmap;
	}


	private static native long nativeCreate(long bufferHandle, int textureName);

	private static native void nativeClose(long handle);

	private static native int nativeCopyInto(long eglImageHandle, Bitmap bitmap, boolean flipsVertical, int pixelFormat);

}
