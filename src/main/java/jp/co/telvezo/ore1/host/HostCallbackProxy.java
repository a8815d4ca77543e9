package jp.co.telvezo.ore1.host;

/**
 * Forwards every host callback to a replaceable target and drops events while no target is set.
 * Each call holds the proxy's lock, so setCallback cannot swap the target mid-call.
 */
public class HostCallbackProxy implements Host.ICallback {

	private Host.ICallback mCallback = null;

	/**
	 * Null detaches the current target.
	 */
	public void setCallback(Host.ICallback callback) {
		synchronized (this) {
			mCallback = callback;
		}
	}

	@Override
	public void onCreate() {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onCreate();
			}
		}
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onDestroy();
			}
		}
	}

	@Override
	public void onStateChanged(int prev, int next) {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onStateChanged(prev, next);
			}
		}
	}

	@Override
	public void onScheme(int scheme) {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onScheme(scheme);
			}
		}
	}

	@Override
	public void onUpdateChunkThroughput(int sumMillis, int sumBytes, int lastMillis, int lastBytes) {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onUpdateChunkThroughput(sumMillis, sumBytes, lastMillis, lastBytes);
			}
		}
	}
}
