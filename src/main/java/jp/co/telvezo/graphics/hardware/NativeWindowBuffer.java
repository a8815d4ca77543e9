/*
 * Read-only view of a native window buffer handle, obtained from GraphicBuffer.getNativeBuffer.
 * Every getter queries native code on each call rather than caching values.
 */
package jp.co.telvezo.graphics.hardware;

public final class NativeWindowBuffer
{
	/**
	 * Passed unchanged to every getter; this class never validates or frees it.
	 */
	private final long mHandle;


	// Called from native code.
	private NativeWindowBuffer(long handle)
	{
		mHandle = handle;
	}


	public int getWidth()
	{
		return nativeGetWidth(mHandle);
	}

	public int getHeight()
	{
		return nativeGetHeight(mHandle);
	}

	public int getStride()
	{
		return nativeGetStride(mHandle);
	}

	public int getFormat()
	{
		return nativeGetFormat(mHandle);
	}

	public int getUsage()
	{
		return nativeGetUsage(mHandle);
	}


	private static native int nativeGetWidth(long handle);

	private static native int nativeGetHeight(long handle);

	private static native int nativeGetStride(long handle);

	private static native int nativeGetFormat(long handle);

	private static native int nativeGetUsage(long handle);

}
