package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.telvezo.orcp1.host.SysInfo;

/**
 * Relays the events of a system info channel to one local listener and then to the remote
 * listeners, tagging each with the token given at construction. The items themselves come from
 * the SysInfo.IProvider enabled beside it.
 */
public class HostSysInfoStub extends IHostSysInfo.Stub implements SysInfo.ICallback {

    private static final String TAG = "HostSysInfoStub";

    public interface ICallback {
        void onCreate(int token);
        void onDestroy(int token);
        void onStateChanged(int token, int prev, int current);
    }

    /**
     * One lock covers registration and broadcast, since only one broadcast may run at a time on
     * the list.
     */
    private final Object mLock = new Object();
    private final int mToken;
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostSysInfoCallback> mCallbacks = new RemoteCallbackList<>();

    /**
     * A null callback is refused here. Each event reaches it before any remote listener.
     */
    public HostSysInfoStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
    }

    @Override
    public boolean registerCallback(IHostSysInfoCallback callback) {
        synchronized (mLock) {
            return mCallbacks.register(callback);
        }
    }

    @Override
    public boolean unregisterCallback(IHostSysInfoCallback callback) {
        synchronized (mLock) {
            return mCallbacks.unregister(callback);
        }
    }

    @Override
    public void onCreate(SysInfo sysInfo) {
        // The local listener is told first and outside the lock. An exception here skips the
        // remote broadcast.
        mCallback.onCreate(mToken);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    // The SysInfo object is not passed on; remote listeners get only the token.
                    mCallbacks.getBroadcastItem(i).onCreate(mToken);
                } catch (RemoteException e) {
                    // One listener's failure is logged and the loop goes on with the next.
                    Log.e(TAG, String.format("onCreate(SysInfo, #%d) failed(%s).", i, e.toString()));
                }
            }
            // Pairs with beginBroadcast. Without it the next event could not broadcast.
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onDestroy() {
        mCallback.onDestroy(mToken);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onDestroy(mToken);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onDestroy(SysInfo, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onStateChanged(int prev, int current) {
        mCallback.onStateChanged(mToken, prev, current);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onStateChanged(mToken, prev, current);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onStateChanged(SysInfo, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }
}
