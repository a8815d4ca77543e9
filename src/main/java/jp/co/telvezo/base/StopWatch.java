/*
 * Java handle to a native timer object: the constructor takes a nonzero handle from create(), and
 * reset(), elapsed() and lap() pass it to the matching native calls.
 */
package jp.co.telvezo.base;

public class StopWatch {
	private final long mObjectId;
	private boolean mClosed = false;

	public StopWatch() {
		mObjectId = create();
		if (mObjectId == 0) throw new RuntimeException("create() failed.");
	}

	/**
	 * The flag makes close() idempotent, so an explicit close followed by finalize() frees the
	 * handle only once.
	 */
	public void close() {
		if (!mClosed) {
			destroy(mObjectId);
			mClosed = true;
		}
	}

	public void reset() {
		reset(mObjectId);
	}

	public long elapsed() {
		return elapsed(mObjectId);
	}

	public long lap() {
		return lap(mObjectId);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}

	private static native long create();

	private static native void destroy(long objectId);

	private static native void reset(long objectId);

	private static native long elapsed(long objectId);

	private static native long lap(long objectId);
}
