/*
 * Parcelable carrier of a shared memory length and file descriptor, for passing a region across
 * processes. The parcel holds an int length, followed by a descriptor only when the length is
 * positive.
 */
package jp.co.telvezo.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileDescriptor;

public class SharedMemoryFileInfo implements Parcelable
{
	public int length;
	public FileDescriptor descriptor;


	public SharedMemoryFileInfo()
	{
		length = 0;
		descriptor = null;
	}

	public SharedMemoryFileInfo(int length, FileDescriptor descriptor)
	{
		this.length = length;
		this.descriptor = descriptor;
	}


	private SharedMemoryFileInfo(Parcel in)
	{
		int length = in.readInt();
		if (length > 0)
		{
			this.length = length;
			this.descriptor = in.readRawFileDescriptor();
		}
		else
		{
			this.length = 0;
			this.descriptor = null;
		}
	}


	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// An entry lacking either part is written as length 0 alone, so the reader gets length 0
		// and a null descriptor. For example, length 4096 with a null descriptor arrives as 0.
		if (this.length > 0 && this.descriptor != null)
		{
			out.writeInt(this.length);
			out.writeFileDescriptor(this.descriptor);
		}
		else
		{
			out.writeInt(0);
		}
	}


	private final static Creator<SharedMemoryFileInfo> CREATOR_ = new Creator<SharedMemoryFileInfo>()
	{
		public SharedMemoryFileInfo[] newArray(int size)
		{
			return new SharedMemoryFileInfo[size];
		}

		public SharedMemoryFileInfo createFromParcel(Parcel in)
		{
			return new SharedMemoryFileInfo(in);
		}

	};
	public final static Creator<SharedMemoryFileInfo> CREATOR = CREATOR_;

}
