package jp.co.telvezo.ore1.host;

import android.util.Log;

/**
 * A remote-support host session built by HostBuilder. It is polled: progress runs the session and
 * raises its callbacks on the calling thread until the session has ended.
 */
public class Host {

	private static final String TAG = Host.class.getSimpleName();
	private static final String LIBRARY_NAME = "ore1host";

	/**
	 * States passed to onStateChanged: 4 = established, 5 = ended normally. (-2, -2) is not
	 * raised by the host; ORE1HostConnection uses it for a connect timeout.
	 */
	public interface ICallback {
		void onCreate();
		void onDestroy();
		void onStateChanged(int prev, int next);
		void onScheme(int scheme);
		void onUpdateChunkThroughput(int sumMillis, int sumBytes, int lastMillis, int lastBytes);
	}

	/**
	 * Set by the static block below once the native library has loaded.
	 */
	private static boolean sIsAvailable = false;

	static {
		try {
			System.loadLibrary(LIBRARY_NAME);
			sIsAvailable = true;
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, String.format("loadLibrary(%s) failed(%s).", LIBRARY_NAME, e.toString()));
		}
	}

	/**
	 * Whether the native library is loaded; nothing else in this package works without it.
	 */
	public static boolean isAvailable() {
		return sIsAvailable;
	}

	private final long mObjectId;
	private boolean mClosed = false;

	Host(long objectId) {
		if (objectId == 0) {
			throw new IllegalArgumentException("objectId is 0.");
		}
		mObjectId = objectId;
	}

	/**
	 * Ends the session at once and releases it; only the first call does anything.
	 */
	public void close() {
		if (!mClosed) {
			mClosed = true;
			destroy(mObjectId);
		}
	}

	/**
	 * Asks the session to end; progress keeps running until it has.
	 */
	public void shutdown() {
		int e = shutdown(mObjectId);
		if (e != 0) {
			Log.e(TAG, String.format("shutdown() failed(%d).", e));
		}
	}

	/**
	 * @param elapsedMillis time since the previous call
	 * @return true while the session runs (native code 6)
	 */
	public boolean progress(int elapsedMillis) {
		int e = progress(mObjectId, elapsedMillis);
		if (e != 0 && e != 6) {
			Log.e(TAG, String.format("progress() failed(%d).", e));
		}
		return e == 6;
	}

	private static native int destroy(long objectId);

	private static native int shutdown(long objectId);

	private static native int progress(long objectId, int elapsedMillis);

}
