package jp.co.telvezo.orsdp1.host.service;

import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import jp.co.telvezo.base.http.IHttpClientImplCreator;
import jp.co.telvezo.orsdp1.host.IReserveParamBaseImpl;
import jp.co.telvezo.orsdp1.host.Orsdp1HostConfig;
import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveParam;

/**
 * Keeps one session per caller-chosen token. mTasks is guarded by mLock, which is also held while
 * sessions are cancelled; close() copies the sessions under it and closes them outside it.
 */
public class Orsdp1HostServiceStub extends IOrsdp1HostService.Stub {
	private static final String TAG = Orsdp1HostServiceStub.class.getSimpleName();
	private final Object mLock = new Object();
	private final SparseArray<IOrsdp1HostSession> mTasks = new SparseArray<>();
	private final IHttpClientImplCreator mHttpClientImplCreator;
	private final IReserveParamBaseImpl mReserveParamBaseImpl;

	public Orsdp1HostServiceStub(IHttpClientImplCreator httpClientImplCreator, IReserveParamBaseImpl reserveParamBaseImpl) {
		if (httpClientImplCreator == null) throw new IllegalArgumentException("httpClientImplCreator is null.");
		if (reserveParamBaseImpl == null) throw new IllegalArgumentException("reserveParamBaseImpl is null.");
		mHttpClientImplCreator = httpClientImplCreator;
		mReserveParamBaseImpl = reserveParamBaseImpl;
	}

	@Override
	public IOrsdp1HostSession get(final int token) throws RemoteException {
		synchronized (mLock) {
			return mTasks.get(token);
		}
	}

	@Override
	public IOrsdp1HostSession open(final int token, final Orsdp1HostConfig config) throws RemoteException {
		synchronized (mLock) {
			IOrsdp1HostSession task = mTasks.get(token);
			// A token already in use gives null rather than the existing session, so callers must
			// treat null as "token taken" and use get() to reach it.
			if (task != null) return null;
			task = createTask(config);
			mTasks.put(token, task);
			return task;
		}
	}

	@Override
	public void cancel() throws RemoteException {
		synchronized (mLock) {
			for (int i = 0; i < mTasks.size(); ++i) {
				IOrsdp1HostSession task = mTasks.valueAt(i);
				try {
					task.cancel();
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void close() throws RemoteException {
		// Closed outside mLock: task.close() joins the worker, whose onClosed takes mLock.
		final SparseArray<IOrsdp1HostSession> tasks;
		synchronized (mLock) { tasks = mTasks.clone(); }
		{
			for (int i = 0; i < tasks.size(); ++i) {
				IOrsdp1HostSession task = tasks.valueAt(i);
				try {
					task.close();
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private Orsdp1HostSessionTask createTask(final Orsdp1HostConfig config) {
		// The user id and OS name come from mReserveParamBaseImpl. The 2 and true are fixed for
		// every session this stub opens.
		Orsdp1HostReserveParam.Builder builder = new Orsdp1HostReserveParam.Builder(mReserveParamBaseImpl.getUserId(), mReserveParamBaseImpl.getOsName(), 2, true);

		// A receipt number takes precedence: the company code is only used when receiptNumber is
		// null.
		if (config.receiptNumber != null) {
			builder.setReceiptNumber(config.receiptNumber);
		} else {
			builder.setCompanyCode(config.companyCode);
		}

		return new Orsdp1HostSessionTask(config, builder.create(), mHttpClientImplCreator, mTaskCallback);
	}

	private final Orsdp1HostSessionTask.ICallback mTaskCallback = new Orsdp1HostSessionTask.ICallback() {
		@Override
		public void onClosed(final Orsdp1HostSessionTask sender) {
			synchronized (mLock) {
				// Runs on the session's worker thread. If sender is no longer in mTasks,
				// indexOfValue gives -1 and there is no key.
				int index = mTasks.indexOfValue(sender);
				int key = index < 0 ? -1 : mTasks.keyAt(index);

				// Guards against a session whose entry is already gone, so a second onClosed for
				// the same session only logs.
				if (index < 0) {
					Log.d(TAG, String.format("delete task(index: %d, key: %d) failed.", index, key));
					return;
				}

				mTasks.delete(key);
				Log.d(TAG, String.format("delete task(index: %d, key: %d) succeeded.", index, key));
			}
		}
	};
}
