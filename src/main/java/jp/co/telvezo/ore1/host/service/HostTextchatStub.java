package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.telvezo.orcp1.host.Textchat;

/**
 * Relays the events of a text chat channel to one local listener and then to the remote
 * listeners, tagging each with the token given at construction.
 */
public class HostTextchatStub extends IHostTextchat.Stub implements Textchat.ICallback {

    private static final String TAG = "HostTextchatStub";

    public interface ICallback {
        void onCreate(int token);
        void onDestroy(int token);
        void onStateChanged(int token, int prev, int current);
        void onMessage(int token, String utf8message);
    }

    /**
     * Shared by registration and every broadcast, as the list runs one broadcast at a time.
     */
    private final Object mLock = new Object();
    private final int mToken;
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostTextchatCallback> mCallbacks = new RemoteCallbackList<>();

    /**
     * callback must not be null, because it gets each event before the remote listeners.
     */
    public HostTextchatStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
    }

    @Override
    public boolean registerCallback(IHostTextchatCallback callback) {
        synchronized (mLock) {
            // Returns false if the list was killed or the binder is dead. A repeat registration
            // replaces the old entry.
            return mCallbacks.register(callback);
        }
    }

    @Override
    public boolean unregisterCallback(IHostTextchatCallback callback) {
        synchronized (mLock) {
            return mCallbacks.unregister(callback);
        }
    }

    @Override
    public void onCreate(Textchat textchat) {
        mCallback.onCreate(mToken);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    // The Textchat object stays local; listeners get only the token.
                    mCallbacks.getBroadcastItem(i).onCreate(mToken);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onCreate(Textchat, #%d) failed(%s).", i, e.toString()));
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
                    Log.e(TAG, String.format("onDestroy(Textchat, #%d) failed(%s).", i, e.toString()));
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
                    Log.e(TAG, String.format("onStateChanged(Textchat, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onMessage(String message) {
        // The message goes to the local listener first, outside the lock. If that throws, no
        // remote listener gets it.
        mCallback.onMessage(mToken, message);
        synchronized (mLock) {
            // Listeners registered after this snapshot miss this message.
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onMessage(mToken, message);
                } catch (RemoteException e) {
                    // A failed delivery is logged with the listener's index, and the others still
                    // get the message.
                    Log.e(TAG, String.format("onMessage(Textchat, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }
}
