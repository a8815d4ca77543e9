/*
 * Hands each engine event on to a delegate that can be swapped at any time, or dropped when none
 * is set. Every event method takes this object's monitor, checks the delegate for null and calls
 * it while still holding the lock. setCallback takes the same monitor, so a swap waits until any
 * event call in progress has returned. After setCallback returns, later events go only to the new
 * delegate. Because the delegate runs under the lock, a delegate that calls setCallback on the
 * same thread re-enters the monitor. Another thread calling setCallback blocks until that delegate
 * returns.
 */
package jp.co.telvezo.orsdp1.host;

public class Orsdp1HostEngineCallbackProxy implements
		Orsdp1HostEngine.ICallback {

	/**
	 * Null means events are silently discarded; guarded by this object's monitor.
	 */
	private Orsdp1HostEngine.ICallback mCallback = null;

	/**
	 * Starts with no delegate, so events are ignored until setCallback supplies one.
	 */
	public Orsdp1HostEngineCallbackProxy() {
		this(null);
	}

	public Orsdp1HostEngineCallbackProxy(Orsdp1HostEngine.ICallback callback) {
		setCallback(callback);
	}

	public void setCallback(Orsdp1HostEngine.ICallback callback) {
		// Same monitor as the event methods, so the reference is never changed in the middle of a
		// forwarded call.
		synchronized (this) {
			mCallback = callback;
		}
	}

	@Override
	public void onCreate() {
		// Every event method follows this pattern: lock, skip if there is no delegate, otherwise
		// pass the arguments through unchanged.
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
	public void onReserve(Orsdp1HostReserveResult result) {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onReserve(result);
			}
		}
	}

	@Override
	public void onNeedAccept(String peerName) {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onNeedAccept(peerName);
			}
		}
	}

	@Override
	public void onResolve(Orsdp1HostResolveResult result) {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onResolve(result);
			}
		}
	}

	@Override
	public void onRevoke(int errorCode, int httpStatusCode, int serverErrorCode) {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onRevoke(errorCode, httpStatusCode, serverErrorCode);
			}
		}
	}

	@Override
	public void onCancel(int errorCode, int httpStatusCode, int serverErrorCode) {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onCancel(errorCode, httpStatusCode, serverErrorCode);
			}
		}
	}

	@Override
	public void onReserveFailed(int errorCode, int httpStatusCode,
			int serverErrorCode) {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onReserveFailed(errorCode, httpStatusCode,
						serverErrorCode);
			}
		}
	}

	@Override
	public void onResolveFailed(int errorCode, int httpStatusCode,
			int serverErrorCode) {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onResolveFailed(errorCode, httpStatusCode,
						serverErrorCode);
			}
		}
	}

	@Override
	public void onAcceptFailed(int errorCode, int httpStatusCode,
			int serverErrorCode) {
		synchronized (this) {
			if (mCallback != null) {
				mCallback.onAcceptFailed(errorCode, httpStatusCode,
						serverErrorCode);
			}
		}
	}
}
