/*
 * Manages a shared memory region through a native handle and exposes it as a FileDescriptor plus a
 * ByteBuffer. create allocates a new region and gets its descriptor from native code, while open
 * maps a region from a descriptor received elsewhere, such as through SharedMemoryFileInfo. close
 * is idempotent and is also called from finalize.
 */
package jp.co.telvezo.ipc;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;

public class SharedMemoryFile
{
	private final long mHandle;

	private final FileDescriptor mFileDescriptor;

	private final ByteBuffer mBuffer;

	/**
	 * Cleared by close; getFileDescriptor and getBuffer do not check it.
	 */
	private boolean mOpened;


	public static SharedMemoryFile create(int length)
	{
		long handle = nativeCreate(length);
		if (handle == 0)
			throw new RuntimeException("nativeCreate() failed.");

		return new SharedMemoryFile(handle);
	}

	public static SharedMemoryFile open(int length, FileDescriptor fd)
	{
		long handle = nativeOpen(length, fd);
		if (handle == 0)
			throw new RuntimeException("nativeOpen() failed.");

		return new SharedMemoryFile(handle, fd);
	}


	private SharedMemoryFile(long handle)
	{
		mHandle = handle;

		mFileDescriptor = nativeCreateFileDescriptor(mHandle);
		mBuffer = nativeWrapBuffer(mHandle);

		mOpened = true;
	}

	private SharedMemoryFile(long handle, FileDescriptor fd)
	{
		mHandle = handle;

		// The caller's descriptor is kept as is, so getFileDescriptor returns the same object that
		// was passed to open.
		mFileDescriptor = fd;
		mBuffer = nativeWrapBuffer(mHandle);

		mOpened = true;
	}


	protected void finalize() throws Throwable
	{
		close();
		super.finalize();
	}


	public void close()
	{
		if (mOpened)
		{
			nativeClose(mHandle);
			mOpened = false;
		}
	}


	public FileDescriptor getFileDescriptor()
	{
		return mFileDescriptor;
	}


	public ByteBuffer getBuffer()
	{
		return mBuffer;
	}

	public int getLength()
	{
		return nativeGetLength(mHandle);
	}


	private static native long nativeCreate(int length);

	private static native long nativeOpen(int length, FileDescriptor fd);

	private static native void nativeClose(long handle);

	private static native FileDescriptor nativeCreateFileDescriptor(long handle);

	private static native ByteBuffer nativeWrapBuffer(long handle);

	private static native int nativeGetLength(long handle);

}
