package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseIntArray;

import jp.co.telvezo.ore1.host.Host;

/**
 * Relays the events of one host session to the local listener and to the remote listeners,
 * tagging each with the session's token. It is the Host.ICallback that the session's HostBuilder
 * is created with.
 */
public class HostSessionStub implements Host.ICallback {

    private static final String TAG = "HostSessionStub";

    public interface ICallback {
        /**
         * Called before the host is built; each entry is pushed as a desktop default parameter.
         */
        void onSetupDesktopDefaultUint32Params(SparseIntArray defaultParams);
        void onCreate(int token);
        void onDestroy(int token);
        void onStateChanged(int token, int prev, int current);
        void onScheme(int token, int scheme);
        void onUpdateChunkThroughput(int token, int sumMillis, int sumBytes, int lastMillis, int lastBytes);
    }

    private final Object mLock = new Object();
    private final int mToken;
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostSessionCallback> mCallbacks = new RemoteCallbackList<>();

    public HostSessionStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
    }

    public boolean registerCallback(IHostSessionCallback callback) {
        synchronized (mLock) {
            return mCallbacks.register(callback);
        }
    }

    public boolean unregisterCallback(IHostSessionCallback callback) {
        synchronized (mLock) {
            return mCallbacks.unregister(callback);
        }
    }

    @Override
    public void onCreate() {
        mCallback.onCreate(mToken);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onCreate(mToken);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onCreate(Session, #%d) failed(%s).", i, e.toString()));
                }
            }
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
                    Log.e(TAG, String.format("onDestroy(Session, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onStateChanged(int prev, int next) {
        mCallback.onStateChanged(mToken, prev, next);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onStateChanged(mToken, prev, next);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onStateChanged(Session, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onScheme(int scheme) {
        mCallback.onScheme(mToken, scheme);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onScheme(mToken, scheme);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onScheme(Session, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onUpdateChunkThroughput(int sumMillis, int sumBytes, int lastMillis, int lastBytes) {
        mCallback.onUpdateChunkThroughput(mToken, sumMillis, sumBytes, lastMillis, lastBytes);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onUpdateChunkThroughput(mToken, sumMillis, sumBytes, lastMillis, lastBytes);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onUpdateChunkThroughput(Session, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }
}
