/*
 * Runs one host session on its own worker thread. start() launches a thread that builds an
 * Orsdp1HostEngine and calls progress repeatedly, sleeping 100 ms between steps. close(), cancel()
 * and accept() only set flags under mLock, and onProgress reads and clears them on the worker.
 * Engine events are broadcast to the registered remote callbacks through walkCallback. A reserve
 * result that arrives while no listener is registered is held for a later registrant. When the
 * loop ends, the owner's ICallback runs first, then listeners get onClosed, and only then is
 * mThread cleared.
 */
package jp.co.telvezo.orsdp1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.telvezo.base.StopWatch;
import jp.co.telvezo.base.http.HttpClient;
import jp.co.telvezo.base.http.IHttpClientImplCreator;
import jp.co.telvezo.orsdp1.host.Orsdp1HostConfig;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngine;
import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveParam;
import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveResult;
import jp.co.telvezo.orsdp1.host.Orsdp1HostResolveResult;
import jp.co.telvezo.orsdp1.host.Orsdp1Version;

public class Orsdp1HostSessionTask extends IOrsdp1HostSession.Stub {
	private static final String TAG = Orsdp1HostSessionTask.class.getSimpleName();
	private final Object mLock = new Object();
	private final Orsdp1HostConfig mConfig;
	private final Orsdp1HostReserveParam mReserveParam;
	private final IHttpClientImplCreator mHttpClientImplCreator;
	private final ICallback mCallback;
	/**
	 * Remote listeners. Register, unregister, kill and each broadcast all happen while holding
	 * mLock.
	 */
	private final RemoteCallbackList<IOrsdp1HostSessionCallback> mCallbacks;
	/**
	 * Non-null from start() until the end of the worker's finally block. start, close, cancel and
	 * accept all use it as the "session is running" test.
	 */
	private Thread mThread = null;
	private boolean mClosedRequested = false;
	private boolean mCancelRequested = false;
	private boolean mAcceptRequested = false;
	/**
	 * Set only when onReserve found no listener. It is cleared only when registerCallback delivers
	 * it, so it can outlive several registrations that pass needsPendingCallback as false.
	 */
	private Orsdp1HostReserveResult mPendingReserveResult = null;

	public Orsdp1HostSessionTask(final Orsdp1HostConfig config, final Orsdp1HostReserveParam reserveParam, final IHttpClientImplCreator httpClientImplCreator, ICallback callback) {
		if (config == null) throw new IllegalArgumentException("config is null.");
		if (reserveParam == null) throw new IllegalArgumentException("reserveParamBaseImpl is null.");
		if (httpClientImplCreator == null) throw new IllegalArgumentException("httpClientImplCreator is null.");
		if (callback == null) throw new IllegalArgumentException("callback is null.");

		mConfig = config;
		mReserveParam = reserveParam;
		mHttpClientImplCreator = httpClientImplCreator;
		mCallback = callback;
		mCallbacks = new RemoteCallbackList<>();
	}

	/**
	 * Owner hook, called on the worker thread before listeners get onClosed. Orsdp1HostServiceStub
	 * uses it to remove this session from its token map.
	 */
	public static interface ICallback {
		void onClosed(final Orsdp1HostSessionTask sender);
	}

	@Override
	public boolean registerCallback(IOrsdp1HostSessionCallback callback, boolean needsPendingCallback) throws RemoteException {
		synchronized (mLock) {
			boolean result = mCallbacks.register(callback);

			// Delivered only to this new callback, and only right after a successful register.
			// Clearing it afterwards means a second registrant does not receive the same result
			// again.
			if (result && needsPendingCallback && mPendingReserveResult != null) {
				Log.d(TAG, "invoke pending onReserve...");
				callback.onReserve(mPendingReserveResult);
				mPendingReserveResult = null;
			}

			return result;
		}
	}

	@Override
	public boolean unregisterCallback(IOrsdp1HostSessionCallback callback) throws RemoteException {
		synchronized (mLock) {
			return mCallbacks.unregister(callback);
		}
	}

	@Override
	public boolean start() throws RemoteException {
		synchronized (mLock) {
			if (mThread != null) {
				Log.w(TAG, "already started.");
				return false;
			}

			// mThread stays non-null until the worker finishes, so start() cannot run a second
			// worker concurrently. It can start again after the worker has ended, with no request
			// left over from the last one.
			mClosedRequested = false;
			mCancelRequested = false;
			mAcceptRequested = false;
			mThread = new Thread(mTask);
			mThread.start();
			return true;
		}
	}

	@Override
	public boolean close() throws RemoteException {
		Thread thread = null;
		synchronized (mLock) {
			if (mThread == null) {
				Log.w(TAG, "already closed.");
				return false;
			}
			// RemoteCallbackList.kill unregisters every listener. Because it runs before the
			// worker exits, the worker's final onClosed broadcast reaches no listeners on this
			// path.
			mCallbacks.kill();
			mClosedRequested = true;
			thread = mThread;
		}
		// The join happens outside mLock. The worker needs mLock in onProgress, walkCallback and
		// its finally block, so holding the lock here would keep it from ever finishing.
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean cancel() throws RemoteException {
		synchronized (mLock) {
			if (mThread == null) {
				Log.w(TAG, "already closed.");
				return false;
			}

			// This only marks the request. The engine is cancelled on the worker within about one
			// 100 ms sleep, unless a close is pending, because close is checked first.
			mCancelRequested = true;
			return true;
		}
	}

	@Override
	public boolean setReserveParam(int intervalMillis, int retryCount) throws RemoteException {
		return false;
	}

	@Override
	public boolean setResolveParam(int intervalMillis, int retryCount) throws RemoteException {
		return false;
	}

	@Override
	public boolean setAcceptParam(int intervalMillis, int retryCount) throws RemoteException {
		return false;
	}

	@Override
	public boolean retry() throws RemoteException {
		return false;
	}

	@Override
	public boolean setAutoAcceptEnabled(boolean flag) throws RemoteException {
		return false;
	}

	@Override
	public boolean accept() throws RemoteException {
		synchronized (mLock) {
			if (mThread == null) {
				Log.w(TAG, "not ready.");
				return false;
			}

			// Like cancel, the worker consumes this on a later onProgress pass. A pending cancel
			// is handled first, and the accept waits one more pass.
			mAcceptRequested = true;
			return true;
		}
	}

	private final Runnable mTask = new Runnable() {
		@Override
		public void run() {
			Orsdp1HostEngine engine = Orsdp1HostEngine.createEngine(
					new HttpClient(mHttpClientImplCreator.create()),
					mConfig.baseUrl,
					new Orsdp1Version(1, 7, 0, 0),
					mReserveParam,
					mEngineCallback
			);

			engine.setProxyServer(mConfig.proxyHostname, mConfig.proxyPort);

			try {
				// Because of the short-circuit &&, onProgress (and its sleep) runs only after
				// progress has returned true. A false from the engine ends the loop at once.
				StopWatch sw = new StopWatch();

				while (engine.progress((int) sw.lap()) && onProgress(engine)) ;
			} finally {
				// Order matters here. The owner drops this session first, listeners are told next,
				// and mThread is cleared last, so start() keeps refusing until all notifications
				// are done.
				mCallback.onClosed(Orsdp1HostSessionTask.this);
				walkCallback(new IWalkCallback() {
					@Override
					public void onWalk(IOrsdp1HostSessionCallback callback) {
						try {
							callback.onClosed();
						} catch (RemoteException e) {
							Log.e(TAG, String.format("onClosed() failed(%s).", e.toString()));
						}
					}
				});
				synchronized (mLock) {
					mThread = null;
				}
			}

			// Reached after the finally block, so the engine is closed only once the session is
			// already reported as closed.
			engine.close();
		}
	};

	private boolean onProgress(Orsdp1HostEngine engine) {
		// An interrupt during the sleep ends the loop just as a close request does.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Log.e(TAG, e.toString());
			return false;
		}

		synchronized (mLock) {
			// Close takes priority over everything else. The flag is cleared here, and start()
			// also resets it before a new worker begins.
			if (mClosedRequested) {
				mClosedRequested = false;
				return false;
			}

			// The else-if means at most one engine action runs per pass. For example, if cancel
			// and accept are both set, this pass calls engine.cancel(), and engine.accept() runs
			// on the next pass about 100 ms later.
			if (mCancelRequested) {
				mCancelRequested = false;
				engine.cancel();
			} else if (mAcceptRequested) {
				mAcceptRequested = false;
				engine.accept();
			}

			return true;
		}
	}

	/**
	 * Each engine event is forwarded to every registered listener, and a RemoteException from one
	 * listener is logged without stopping the rest. Only onReserve changes state beyond the
	 * broadcast.
	 */
	private final Orsdp1HostEngine.ICallback mEngineCallback = new Orsdp1HostEngine.ICallback() {
		@Override
		public void onCreate() {

		}

		@Override
		public void onStateChanged(final int prev, final int next) {
			walkCallback(new IWalkCallback() {
				@Override
				public void onWalk(IOrsdp1HostSessionCallback callback) {
					try {
						callback.onStateChanged(prev, next);
					} catch (RemoteException e) {
						Log.e(TAG, String.format("onStateChanged() failed(%s).", e.toString()));
					}
				}
			});
		}

		@Override
		public void onReserve(final Orsdp1HostReserveResult result) {
			// A false result means the broadcast had zero listeners. The result is then stored so
			// a later registerCallback with needsPendingCallback can receive it.
			if (walkCallback(new IWalkCallback() {
				@Override
				public void onWalk(IOrsdp1HostSessionCallback callback) {
					try {
						callback.onReserve(result);
					} catch (RemoteException e) {
						Log.e(TAG, String.format("onReserve() failed(%s).", e.toString()));
					}
				}
			}) == false) {
				synchronized (mLock) {
					mPendingReserveResult = result;
				}
			}
		}

		@Override
		public void onNeedAccept(final String peerName) {
			walkCallback(new IWalkCallback() {
				@Override
				public void onWalk(IOrsdp1HostSessionCallback callback) {
					try {
						callback.onNeedAccept(peerName);
					} catch (RemoteException e) {
						Log.e(TAG, String.format("onNeedAccept() failed(%s).", e.toString()));
					}
				}
			});
		}

		@Override
		public void onResolve(final Orsdp1HostResolveResult result) {
			walkCallback(new IWalkCallback() {
				@Override
				public void onWalk(IOrsdp1HostSessionCallback callback) {
					try {
						callback.onResolve(result);
					} catch (RemoteException e) {
						Log.e(TAG, String.format("onResolve() failed(%s).", e.toString()));
					}
				}
			});
		}

		@Override
		public void onRevoke(final int errorCode, final int httpStatusCode, final int serverErrorCode) {
			Log.d(TAG, String.format("onRevoke(%d, %d, %d)", errorCode, httpStatusCode, serverErrorCode));
			walkCallback(new IWalkCallback() {
				@Override
				public void onWalk(IOrsdp1HostSessionCallback callback) {
					try {
						callback.onRevoke(errorCode, httpStatusCode, serverErrorCode);
					} catch (RemoteException e) {
						Log.e(TAG, String.format("onRevoke() failed(%s).", e.toString()));
					}
				}
			});
		}

		@Override
		public void onCancel(final int errorCode, final int httpStatusCode, final int serverErrorCode) {
			Log.d(TAG, String.format("onCancel(%d, %d, %d)", errorCode, httpStatusCode, serverErrorCode));
			walkCallback(new IWalkCallback() {
				@Override
				public void onWalk(IOrsdp1HostSessionCallback callback) {
					try {
						callback.onCancel(errorCode, httpStatusCode, serverErrorCode);
					} catch (RemoteException e) {
						Log.e(TAG, String.format("onCancel() failed(%s).", e.toString()));
					}
				}
			});
		}

		@Override
		public void onResolveFailed(final int errorCode, final int httpStatusCode, final int serverErrorCode) {
			Log.d(TAG, String.format("onResolveFailed(%d, %d, %d)", errorCode, httpStatusCode, serverErrorCode));
			walkCallback(new IWalkCallback() {
				@Override
				public void onWalk(IOrsdp1HostSessionCallback callback) {
					try {
						callback.onResolveFailed(errorCode, httpStatusCode, serverErrorCode);
					} catch (RemoteException e) {
						Log.e(TAG, String.format("onResolveFailed() failed(%s).", e.toString()));
					}
				}
			});
		}

		@Override
		public void onReserveFailed(final int errorCode, final int httpStatusCode, final int serverErrorCode) {
			Log.d(TAG, String.format("onReserveFailed(%d, %d, %d)", errorCode, httpStatusCode, serverErrorCode));
			walkCallback(new IWalkCallback() {
				@Override
				public void onWalk(IOrsdp1HostSessionCallback callback) {
					try {
						callback.onReserveFailed(errorCode, httpStatusCode, serverErrorCode);
					} catch (RemoteException e) {
						Log.e(TAG, String.format("onReserveFailed() failed(%s).", e.toString()));
					}
				}
			});
		}

		@Override
		public void onAcceptFailed(final int errorCode, final int httpStatusCode, final int serverErrorCode) {
			Log.d(TAG, String.format("onAcceptFailed(%d, %d, %d)", errorCode, httpStatusCode, serverErrorCode));
			walkCallback(new IWalkCallback() {
				@Override
				public void onWalk(IOrsdp1HostSessionCallback callback) {
					try {
						callback.onAcceptFailed(errorCode, httpStatusCode, serverErrorCode);
					} catch (RemoteException e) {
						Log.e(TAG, String.format("onAcceptFailed() failed(%s).", e.toString()));
					}
				}
			});
		}

		@Override
		public void onDestroy() {

		}
	};


	private interface IWalkCallback {
		void onWalk(final IOrsdp1HostSessionCallback callback);
	}

	/**
	 * Runs the whole broadcast under mLock, so registration cannot change mid-walk. The return
	 * value reports whether any listener was registered (count > 0), not whether delivery
	 * succeeded; for example, with zero listeners the count is 0 and the result is false.
	 */
	private boolean walkCallback(final IWalkCallback cb) {
		synchronized (mLock) {
			int count = mCallbacks.beginBroadcast();
			for (int i = 0; i < count; ++i) {
				cb.onWalk(mCallbacks.getBroadcastItem(i));
			}
			// Every beginBroadcast must be matched by finishBroadcast before another broadcast can
			// begin.
			mCallbacks.finishBroadcast();
			return count > 0;
		}
	}
}
