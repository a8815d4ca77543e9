/*
 * Wraps a native graphic buffer handle and caches its width, height, format and usage, which
 * change only when reallocate succeeds. lock and unlock give the CPU access to the pixels,
 * getNativeBuffer exposes a NativeWindowBuffer view, and EGLImage reads the handle to bind the
 * buffer to a texture. close is idempotent and also runs from finalize. Once closed, lock, unlock,
 * getNativeBuffer and reallocate throw IllegalStateException, while the getters keep returning the
 * cached values.
 */
package jp.co.telvezo.graphics.hardware;

import android.graphics.PixelFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class GraphicBuffer
{
	private static final String TAG = GraphicBuffer.class.getSimpleName();

	private final long mHandle;

	private int mWidth;
	private int mHeight;
	private int mFormat;
	private int mUsage;

	private boolean mIsClosed;


	public static GraphicBuffer createForReadFromTexture(int width, int height, int format)
	{
		// Usage is HW_TEXTURE | SW_READ_OFTEN, that is 0x100 | 0x3 = 0x103.
		return new GraphicBuffer(
			width,
			height,
			format,
			Gralloc.Usage.HW_TEXTURE
			| Gralloc.Usage.SW_READ_OFTEN
		);
	}

	public static GraphicBuffer createForReadFromTextureRGBA(int width, int height)
	{
		return createForReadFromTexture(width, height, PixelFormat.RGBA_8888);
	}


	public GraphicBuffer(int width, int height, int format, int usage)
	{
		mHandle = nativeCreate(width, height, format, usage);
		if (mHandle == 0)
			throw new RuntimeException(String.format("nativeCreate(%d, %d, %d, %d) failed.", width, height, format, usage));

		mWidth = width;
		mHeight = height;
		mFormat = format;
		mUsage = usage;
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
			mIsClosed = true;
		}
	}

	public boolean isAlive()
	{
		return !mIsClosed;
	}


	/**
	 * Package-private so that only classes in this package, such as EGLImage, can pass the raw
	 * handle to native code.
	 */
	long getHandle()
	{
		return mHandle;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public int getFormat()
	{
		return mFormat;
	}

	public int getUsage()
	{
		return mUsage;
	}


	/**
	 * A lock failure is logged and reported as null rather than thrown, so callers must check the
	 * result.
	 */
	public ByteBuffer lock(int usage)
	{
		if (mIsClosed)
			throw new IllegalStateException("already closed.");

		ByteBuffer buffer = nativeLock(mHandle, usage);
		if (buffer == null)
			Log.d(TAG, "nativeLock() failed.");
		return buffer;
	}

	public boolean unlock()
	{
		if (mIsClosed)
			throw new IllegalStateException("already closed.");

		int result = nativeUnlock(mHandle);
		if (result != 0)
		{
			Log.d(TAG, String.format("nativeUnlock() failed(%d).", result));
			return false;
		}

		return true;
	}


	public NativeWindowBuffer getNativeBuffer()
	{
		if (mIsClosed)
			throw new IllegalStateException("already closed.");

		NativeWindowBuffer nativeBuffer = nativeGetNativeWindowBuffer(mHandle);
		if (nativeBuffer == null)
			Log.e(TAG, "nativeGetNativeWindowBuffer() failed.");
		return nativeBuffer;
	}

	/**
	 * The cached fields are updated only after native reallocation reports 0, so a failed call
	 * leaves them at the previous size, format and usage.
	 */
	public boolean reallocate(int width, int height, int format, int usage)
	{
		if (mIsClosed)
			throw new IllegalStateException("already closed.");

		int result = nativeReallocate(mHandle, width, height, format, usage);
		if (result != 0)
		{
			Log.d(TAG, String.format("nativeReallocate(%d, %d, %d, %d) failed(%d).", width, height, format, usage, result));
			return false;
		}
		else
		{
			mWidth = width;
			mHeight = height;
			mFormat = format;
			mUsage = usage;
			return true;
		}
	}


	private static native long nativeCreate(int width, int height, int format, int usage);

	private static native void nativeClose(long handle);

	private static native ByteBuffer nativeLock(long handle, int usage);

	private static native int nativeUnlock(long handle);

	private static native NativeWindowBuffer nativeGetNativeWindowBuffer(long handle);

	private static native int nativeReallocate(long handle, int width, int height, int format, int usage);

}
