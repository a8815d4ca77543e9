package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.telvezo.orcp1.host.UrlPush;

/**
 * Relays the URLs the peer pushes to one local listener and then to the remote listeners, tagging
 * each with the token given at construction.
 */
public class HostUrlPushStub extends IHostUrlPush.Stub implements UrlPush.ICallback {

    private static final String TAG = "HostUrlPushStub";

    public interface ICallback {
        void onCreate(int token);
        void onDestroy(int token);
        void onPush(int token, String url);
    }

    /**
     * One lock covers registering and broadcasting, since the list takes one broadcast at a time.
     */
    private final Object mLock = new Object();
    private final int mToken;
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostUrlPushCallback> mCallbacks = new RemoteCallbackList<>();

    /**
     * A null callback is refused. It hears each event before the remote listeners.
     */
    public HostUrlPushStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
    }

    @Override
    public boolean registerCallback(IHostUrlPushCallback callback) {
        synchronized (mLock) {
            // A repeat registration of the same binder replaces the earlier one rather than adding
            // a second.
            return mCallbacks.register(callback);
        }
    }

    @Override
    public boolean unregisterCallback(IHostUrlPushCallback callback) {
        synchronized (mLock) {
            return mCallbacks.unregister(callback);
        }
    }

    @Override
    public void onCreate(UrlPush urlPush) {
        mCallback.onCreate(mToken);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onCreate(mToken);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onCreate(UrlPush, #%d) failed(%s).", i, e.toString()));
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
                    Log.e(TAG, String.format("onDestroy(UrlPush, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onPush(String url) {
        // The url goes to the local listener first, outside the lock. If that throws, the remote
        // listeners never get it.
        mCallback.onPush(mToken, url);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onPush(mToken, url);
                } catch (RemoteException e) {
                    // A failing listener is logged and skipped, and the others still get the url.
                    Log.e(TAG, String.format("onPush(UrlPush, #%d) failed(%s).", i, e.toString()));
                }
            }
            // Runs after the loop so later pushes can broadcast.
            mCallbacks.finishBroadcast();
        }
    }
}
