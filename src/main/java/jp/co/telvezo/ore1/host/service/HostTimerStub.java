package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.telvezo.orcp1.host.Timer;

/**
 * Relays the events of the session timer to one local listener and then to the remote listeners,
 * tagging each with the token given at construction.
 */
public class HostTimerStub extends IHostTimer.Stub implements Timer.ICallback {

    private static final String TAG = "HostTimerStub";

    public interface ICallback {
        void onCreate(int token);
        void onDestroy(int token);
        void onVisibleChanged(int token, boolean visibled);
        void onUpdated(int token, int elapsedSeconds);
        void onNotifyEvent(int token, int event);
    }

    /**
     * Guards the callback list across registration and broadcasts. Nesting two broadcasts on the
     * list throws.
     */
    private final Object mLock = new Object();
    private final int mToken;
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostTimerCallback> mCallbacks = new RemoteCallbackList<>();

    /**
     * callback must not be null. Each timer event goes to it before the remote listeners.
     */
    public HostTimerStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
    }

    @Override
    public boolean registerCallback(IHostTimerCallback callback) {
        synchronized (mLock) {
            // Returns false when the list was killed or the binder is already dead.
            return mCallbacks.register(callback);
        }
    }

    @Override
    public boolean unregisterCallback(IHostTimerCallback callback) {
        synchronized (mLock) {
            return mCallbacks.unregister(callback);
        }
    }

    @Override
    public void onCreate(Timer timer) {
        mCallback.onCreate(mToken);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    // The Timer object itself is not sent; listeners get only the token.
                    mCallbacks.getBroadcastItem(i).onCreate(mToken);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onCreate(Timer, #%d) failed(%s).", i, e.toString()));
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
                    Log.e(TAG, String.format("onDestroy(Timer, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        // The local listener is told first and outside the lock. An exception from it stops the
        // remote broadcast.
        mCallback.onVisibleChanged(mToken, visible);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onVisibleChanged(mToken, visible);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onVisibleChanged(Timer, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onUpdated(int elapsedSeconds) {
        // elapsedSeconds is relayed unchanged, once to the local listener and once to each remote
        // one.
        mCallback.onUpdated(mToken, elapsedSeconds);
        synchronized (mLock) {
            // Only listeners registered when the broadcast begins get this update.
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onUpdated(mToken, elapsedSeconds);
                } catch (RemoteException e) {
                    // Failures are logged per listener and do not stop the loop.
                    Log.e(TAG, String.format("onUpdated(Timer, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onNotifyEvent(int event) {
        mCallback.onNotifyEvent(mToken, event);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onNotifyEvent(mToken, event);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onNotifyEvent(Timer, #%d) failed(%s).", i, e.toString()));
                }
            }
            // Ends the broadcast so the next timer event can start one.
            mCallbacks.finishBroadcast();
        }
    }
}
